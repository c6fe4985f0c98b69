package cool.mtc.core.result;

/**
 * Stand-in for the maker's cool.mtc.core library, which can't be had: a result that carries a message.
 */
public class Result<T> {

    private final String message;

    private Result(String message) {
        this.message = message;
    }

    public static <T> Result<T> failure(String message) {
        return new Result<>(message);
    }

    public String getMessage() {
        return message;
    }
}

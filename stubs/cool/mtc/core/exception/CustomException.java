package cool.mtc.core.exception;

import cool.mtc.core.result.Result;

/**
 * Stand-in for the maker's cool.mtc.core library, which can't be had: an exception that carries its Result.
 */
public class CustomException extends RuntimeException {

    private final Result<Object> result;

    public CustomException(Result<Object> result) {
        super(result.getMessage());
        this.result = result;
    }

    public Result<Object> getResult() {
        return result;
    }
}

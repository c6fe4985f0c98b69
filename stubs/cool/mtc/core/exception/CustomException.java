package cool.mtc.core.exception;

import cool.mtc.core.result.Result;

/**
 * Stand-in for the maker's cool.mtc.core library, which can't be had: an exception with its Result's message.
 */
public class CustomException extends RuntimeException {

    public CustomException(Result<Object> result) {
        super(result.getMessage());
    }
}

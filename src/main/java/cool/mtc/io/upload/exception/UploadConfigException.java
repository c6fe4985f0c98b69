/*
 * Signals an upload configuration failure by passing a Result payload straight to the
 * CustomException constructor.
 */
package cool.mtc.io.upload.exception;

import cool.mtc.core.exception.CustomException;
import cool.mtc.core.result.Result;

public class UploadConfigException extends CustomException {

    public UploadConfigException(Result<Object> result) {
        super(result);
    }
}

package cool.mtc.io.upload.example;

import cool.mtc.io.upload.UploadHandler;
import cool.mtc.io.upload.model.UploadInfo;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

import java.io.IOException;

/**
 * The one controller an application writes: binds the multipart form and returns the filled UploadInfo.
 */
@RestController
public class UploadController {

    private final UploadHandler uploadHandler;

    public UploadController(UploadHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    @PostMapping("/upload")
    public UploadInfo upload(UploadInfo info) throws IOException {
        uploadHandler.upload(info);
        return info;
    }
}

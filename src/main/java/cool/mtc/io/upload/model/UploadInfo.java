/*
 * Lombok data holder describing one uploaded file: its names, extension, MIME type and hashes,
 * where it is stored, and, for chunked uploads, which chunk of which set it is.
 */
package cool.mtc.io.upload.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;
import org.springframework.web.multipart.MultipartFile;

@Data
public class UploadInfo {

    private String type;

    /**
     * Left out of JSON so the raw multipart payload is never serialized along with the metadata.
     */
    @JsonIgnore
    private MultipartFile file;

    private boolean complete;

    private String name;

    private String extension;

    private String originalName;

    private String mime;

    private String md5;

    private String sha256;

    private String relativePath;

    private String absolutePath;

    /**
     * Defaults to false, so the chunk fields below only matter once a caller sets this flag.
     */
    private boolean chunk = false;

    private String chunkPath;

    private String chunkId;

    private Integer chunkTotal;

    private Integer chunkIndex;
}

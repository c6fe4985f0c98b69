/*
 * Lombok data holder for upload progress: a completed count out of a total, plus a completion
 * flag.
 */
package cool.mtc.io.upload.model;

import lombok.Data;

@Data
public class UploadResult {

    private boolean complete = false;

    private int completeNum = 0;

    private int total = 0;

    /**
     * The only declared constructor takes the total; completeNum starts at 0 and complete at
     * false.
     */
    public UploadResult(int total) {
        this.total = total;
    }
}

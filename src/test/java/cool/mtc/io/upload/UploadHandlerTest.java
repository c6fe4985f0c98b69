/*
 * Exercises UploadHandler both through the example application's /upload controller and directly.
 * A whole upload is hashed and read back over the static resource pattern. Chunks sent out of
 * order join into one file. A hand-built handler refuses bad input. The last test builds its own
 * UploadProperties and DefaultResourceLoader over a fresh target folder, so it does not depend on
 * the application's configuration.
 */
package cool.mtc.io.upload;

import com.jayway.jsonpath.JsonPath;
import cool.mtc.io.upload.example.ExampleApplication;
import cool.mtc.io.upload.exception.UploadConfigException;
import cool.mtc.io.upload.model.UploadInfo;
import cool.mtc.io.upload.model.UploadResult;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.unit.DataSize;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.UUID;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
class UploadHandlerTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private UploadHandler uploadHandler;

    @Test
    void wholeUploadIsReadBack() throws Exception {
        byte[] bytes = "a whole file".getBytes();
        // The expected hashes come from the same bytes that were sent, so a mismatch means
        // complete hashed something else.
        String json = mockMvc.perform(multipart("/upload").file(new MockMultipartFile("file", "note.txt", "text/plain", bytes)))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.complete").value(true))
                .andExpect(jsonPath("$.md5").value(DigestUtils.md5Hex(bytes)))
                .andExpect(jsonPath("$.sha256").value(DigestUtils.sha256Hex(bytes)))
                .andReturn().getResponse().getContentAsString();
        // relativePath is appended to the read pattern, which shows the stored file lies in a
        // folder the resource handler serves.
        mockMvc.perform(get("/static/resource/" + JsonPath.read(json, "$.relativePath")))
                .andExpect(status().isOk())
                .andExpect(content().bytes(bytes));
    }

    @Test
    void chunksOutOfOrderJoinToTheFile() throws Exception {
        String chunkId = UUID.randomUUID().toString();
        String[] parts = {"first-", "second-", "third"};
        // Index order spells first-, second-, third; sending 2, 0, 1 checks that the join follows
        // indexes, not arrival order.
        int[] order = {2, 0, 1};
        UploadInfo info = null;
        for (int n = 0; n < order.length; n++) {
            // Each call gets a new UploadInfo, as separate requests would; the last one is the one
            // complete fills in.
            info = info(null, "joined.txt", parts[order[n]], true);
            info.setChunkId(chunkId);
            info.setChunkTotal(3);
            info.setChunkIndex(order[n]);
            UploadResult result = uploadHandler.upload(info);
            // The rescan counts every chunk on disk, so completeNum climbs 1, 2, 3 whichever index
            // arrived.
            assertThat(result.getCompleteNum()).isEqualTo(n + 1);
            assertThat(result.getTotal()).isEqualTo(3);
            assertThat(result.isComplete()).isEqualTo(n == 2);
        }
        assertThat(Files.readAllBytes(Paths.get(info.getAbsolutePath()))).isEqualTo("first-second-third".getBytes());
        // The chunk folder is gone because deleteAfterComplete is on by default.
        assertThat(Paths.get(info.getChunkPath()).getParent()).doesNotExist();
    }

    @Test
    void refusalsThrowAndWriteNothing() throws Exception {
        UploadProperties properties = new UploadProperties();
        // A unique folder per run, so the doesNotExist check below can't see leftovers.
        String basePath = "target/refused-" + UUID.randomUUID() + "/";
        properties.setBasePath("file:" + basePath);
        UploadProperties.Type type = new UploadProperties.Type();
        type.setType("doc");
        type.setPath("");
        // Upper-case TXT with a 4-byte limit: a.txt passes the extension check, and 5 bytes fail
        // the size check.
        type.setAllowExtensions(Collections.singletonList("TXT"));
        type.setMaxSize(DataSize.ofBytes(4));
        properties.setTypes(Collections.singletonList(type));
        UploadHandler handler = new UploadHandler(properties, new DefaultResourceLoader());

        // Four refusals in turn: a null type matches no configured type, pdf isn't allowed, 5
        // bytes exceed 4, and chunks are refused while no Chunk is set.
        assertThatThrownBy(() -> handler.upload(info(null, "a.txt", "abc", false))).isInstanceOf(UploadConfigException.class);
        assertThatThrownBy(() -> handler.upload(info("doc", "a.pdf", "abc", false))).isInstanceOf(UploadConfigException.class);
        assertThatThrownBy(() -> handler.upload(info("doc", "a.txt", "abcde", false))).isInstanceOf(UploadConfigException.class);
        assertThatThrownBy(() -> handler.upload(info("doc", "a.txt", "abc", true))).isInstanceOf(UploadConfigException.class);
        // Every refusal came before folder() ran, so not even the base folder was created.
        assertThat(Paths.get(basePath)).doesNotExist();

        // The type's maxSize holds for the joined file
        properties.setChunk(new UploadProperties.Chunk());
        UploadInfo first = info("doc", "a.txt", "abc", true);
        first.setChunkId(UUID.randomUUID().toString());
        first.setChunkTotal(2);
        first.setChunkIndex(0);
        // The first 3-byte chunk is stored and waits for index 1.
        handler.upload(first);
        first.setChunkIndex(1);
        // Sending the same 3 bytes as index 1 completes the set; 3 + 3 = 6 is over 4, so the
        // joined check refuses it.
        assertThatThrownBy(() -> handler.upload(first)).isInstanceOf(UploadConfigException.class);
    }

    /**
     * Builds an upload the way form binding would, leaving chunk id, index and total for callers
     * to set.
     */
    private static UploadInfo info(String type, String name, String content, boolean chunk) {
        UploadInfo info = new UploadInfo();
        info.setType(type);
        info.setFile(new MockMultipartFile("file", name, "text/plain", content.getBytes()));
        info.setChunk(chunk);
        return info;
    }
}

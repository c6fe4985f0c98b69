/*
 * Checks the read side. A PUBLIC type's files come back through its pattern. A PROTECTED type's
 * requests are stopped by the interceptor bean its permission names. Start-up fails when that bean
 * is missing. Refusing supplies the bean for the main context, while the last test starts a
 * separate application without it.
 */
package cool.mtc.io.upload;

import cool.mtc.io.upload.example.ExampleApplication;
import cool.mtc.io.upload.exception.UploadConfigException;
import cool.mtc.io.upload.read.interceptor.StaticResourceInterceptor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.test.web.servlet.MockMvc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest(classes = {ExampleApplication.class, UploadReadTest.Refusing.class}, properties = {
        "mtc.io.upload.types[0].path=",
        "mtc.io.upload.types[1].type=secret",
        "mtc.io.upload.types[1].path=secret/",
        "mtc.io.upload.types[1].read.permission=PROTECTED",
        "mtc.io.upload.types[1].read.request-path-patterns=/protected/**"})
@AutoConfigureMockMvc
class UploadReadTest {

    @Autowired
    private MockMvc mockMvc;

    @TestConfiguration
    static class Refusing {

        @Bean
        StaticResourceInterceptor protectedStaticResourceInterceptor() {
            return new StaticResourceInterceptor() {
                @Override
                public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    // Returning false stops the chain before the resource handler runs, so the
                    // response stays a 403 with an empty body.
                    return false;
                }
            };
        }
    }

    @Test
    void publicTypeServesFileAndProtectedTypeIsRefused() throws Exception {
        // The files are written straight to disk; the test relies on these being the folders types
        // 0 and 1 resolve to.
        write(Paths.get("target/upload/read.txt"));
        write(Paths.get("target/upload/secret/read.txt"));
        mockMvc.perform(get("/static/resource/read.txt")).andExpect(status().isOk()).andExpect(content().string("hello"));
        mockMvc.perform(get("/protected/read.txt")).andExpect(status().isForbidden()).andExpect(content().string(""));
    }

    @Test
    void missingInterceptorBeanStopsStartUp() {
        // A fresh application on a random port, without Refusing, where type 0 asks for PROTECTED;
        // the exception from addInterceptors surfaces as the root cause of the failed start.
        assertThatThrownBy(() -> SpringApplication.run(ExampleApplication.class, "--server.port=0",
                "--mtc.io.upload.types[0].read.permission=PROTECTED"))
                .hasRootCauseInstanceOf(UploadConfigException.class)
                .hasStackTraceContaining("No interceptor bean named protectedStaticResourceInterceptor");
    }

    private static void write(Path path) throws Exception {
        Files.createDirectories(path.getParent());
        Files.write(path, "hello".getBytes());
    }
}

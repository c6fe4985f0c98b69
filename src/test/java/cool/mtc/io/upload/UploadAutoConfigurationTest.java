/*
 * Starts only this auto-configuration in a bare context, to check how properties bind and which
 * settings keep their defaults, and that the enabled switch removes the whole configuration.
 */
package cool.mtc.io.upload;

import cool.mtc.io.upload.read.enums.UploadReadPermissionEnum;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.util.unit.DataSize;

import static org.assertj.core.api.Assertions.assertThat;

class UploadAutoConfigurationTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(UploadAutoConfiguration.class));

    @Test
    void bindsRelaxedKeysAndKeepsDefaults() {
        // Kebab-case keys such as base-path and max-size bind to the camel-case properties through
        // relaxed binding, and 1KB parses as a DataSize.
        runner.withPropertyValues("mtc.io.upload.base-path=file:/data/upload/",
                "mtc.io.upload.types[0].type=avatar",
                "mtc.io.upload.types[0].max-size=1KB",
                "mtc.io.upload.chunk.size=1MB").run(context -> {
            UploadProperties properties = context.getBean(UploadProperties.class);
            assertThat(properties.getBasePath()).isEqualTo("file:/data/upload/");
            UploadProperties.Type type = properties.getTypes().get(0);
            assertThat(type.getType()).isEqualTo("avatar");
            assertThat(type.getMaxSize()).isEqualTo(DataSize.ofKilobytes(1));
            // None of these keys are set, so the assertions pin the defaults: UUID folders on,
            // PUBLIC read, and chunk folders deleted after completion.
            assertThat(type.isUseUuidFolder()).isTrue();
            assertThat(type.getRead().getPermission()).isEqualTo(UploadReadPermissionEnum.PUBLIC);
            // The type sets no chunk of its own, so its in-use chunk carries the top-level 1MB
            // size.
            assertThat(type.getInuseChunk(properties).getSize()).isEqualTo(DataSize.ofMegabytes(1));
            assertThat(properties.getChunk().isDeleteAfterComplete()).isTrue();
        });
    }

    @Test
    void disabledLeavesNoProperties() {
        // With the condition false, the @EnableConfigurationProperties on the same class is
        // skipped too, so no UploadProperties bean exists.
        runner.withPropertyValues("mtc.io.upload.enabled=false")
                .run(context -> assertThat(context).doesNotHaveBean(UploadProperties.class));
    }
}

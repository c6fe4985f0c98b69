package cool.mtc.io.upload;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Binds the mtc.io.upload.* settings; mtc.io.upload.enabled=false switches the starter off.
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "mtc.io.upload", name = "enabled", matchIfMissing = true)
@EnableConfigurationProperties(UploadProperties.class)
public class UploadAutoConfiguration {
}

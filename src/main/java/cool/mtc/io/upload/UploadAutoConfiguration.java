/*
 * Wires the upload starter into Spring MVC. The two bean methods supply the default read
 * interceptor and the handler. The two WebMvcConfigurer callbacks turn the same configured types
 * into resource handlers and interceptor registrations. Both callbacks walk properties.getTypes()
 * in order, so every pattern a type is served under is also guarded for that type. Interceptor
 * beans are looked up while MVC is set up, so a missing bean fails start-up rather than a request.
 */
package cool.mtc.io.upload;

import cool.mtc.core.result.Result;
import cool.mtc.io.upload.exception.UploadConfigException;
import cool.mtc.io.upload.read.interceptor.PublicStaticResourceInterceptor;
import cool.mtc.io.upload.read.interceptor.StaticResourceInterceptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Binds the mtc.io.upload.* settings, registers the UploadHandler, serves each type's read patterns
 * from its folder and guards them with the interceptor bean its read permission names;
 * mtc.io.upload.enabled=false switches the starter off.
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(prefix = "mtc.io.upload", name = "enabled", matchIfMissing = true)
@EnableConfigurationProperties(UploadProperties.class)
public class UploadAutoConfiguration implements WebMvcConfigurer {

    private final UploadProperties properties;
    /**
     * Used to look up interceptor beans by name, and, since an ApplicationContext is a
     * ResourceLoader, handed to UploadHandler to resolve folder locations.
     */
    private final ApplicationContext context;

    public UploadAutoConfiguration(UploadProperties properties, ApplicationContext context) {
        this.properties = properties;
        this.context = context;
    }

    /**
     * Spring takes the bean name from the method name, publicStaticResourceInterceptor, which is
     * the name addInterceptors can find it by.
     */
    @Bean
    public PublicStaticResourceInterceptor publicStaticResourceInterceptor() {
        return new PublicStaticResourceInterceptor();
    }

    @Bean
    public UploadHandler uploadHandler() {
        // The ApplicationContext goes in as the handler's ResourceLoader, so folder locations are
        // resolved the way the context resolves resources.
        return new UploadHandler(properties, context);
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // One handler a pattern, so types that share a pattern are all served under it
        Map<String, List<String>> locations = new LinkedHashMap<>();
        for (UploadProperties.Type type : properties.getTypes()) {
            for (String pattern : type.getRead().getRequestPathPatterns()) {
                locations.computeIfAbsent(pattern, key -> new ArrayList<>()).add(type.getInusePath(properties));
            }
        }
        // LinkedHashMap keeps insertion order, so patterns are registered in the order they are
        // first seen; toArray feeds the varargs addResourceLocations expects.
        locations.forEach((pattern, paths) -> registry.addResourceHandler(pattern).addResourceLocations(paths.toArray(new String[0])));
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        for (UploadProperties.Type type : properties.getTypes()) {
            String beanName = type.getRead().getPermission().getInterceptorBeanName();
            // Checking first gives a message naming both the bean and the permission, and the
            // exception thrown from this callback stops the context from starting.
            if (!context.containsBean(beanName)) {
                throw new UploadConfigException(Result.failure("No interceptor bean named " + beanName + " for read permission " + type.getRead().getPermission()));
            }
            // getBean also requires the bean to be a StaticResourceInterceptor; each type
            // registers it only on its own read patterns, so other patterns are not guarded by it.
            registry.addInterceptor(context.getBean(beanName, StaticResourceInterceptor.class)).addPathPatterns(type.getRead().getRequestPathPatterns());
        }
    }
}

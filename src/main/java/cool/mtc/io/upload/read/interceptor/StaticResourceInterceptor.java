package cool.mtc.io.upload.read.interceptor;

import org.springframework.web.servlet.AsyncHandlerInterceptor;

/**
 * <p>静态资源拦截器
 * <p>统一通过设置拦截器相关bean名称的方式做拦截判断
 */
public abstract class StaticResourceInterceptor implements AsyncHandlerInterceptor {
}

/*
 * Interceptor for the public read level, letting every request through with no checks.
 */
package cool.mtc.io.upload.read.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PublicStaticResourceInterceptor extends StaticResourceInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // Returning true lets the request continue whether or not anyone is logged in.
        return true;
    }
}

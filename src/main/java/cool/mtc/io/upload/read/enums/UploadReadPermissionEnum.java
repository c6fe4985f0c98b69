/*
 * Read permission levels for uploaded resources, each pairing a description with the bean name of
 * the interceptor for that level. The levels run from public (no login needed) through protected
 * (logged in) and private (only resources related to the reader) to custom rules.
 */
package cool.mtc.io.upload.read.enums;

import cool.mtc.core.enums.EnumSupport;

public enum UploadReadPermissionEnum implements EnumSupport {

    PUBLIC("无需登录即可读取", "publicStaticResourceInterceptor"),

    PROTECTED("登录可读取", "protectedStaticResourceInterceptor"),

    PRIVATE("与自己有关的可读取", "privateStaticResourceInterceptor"),

    CUSTOM("自定义读取权限", "customStaticResourceInterceptor"),
    ;

    /**
     * 描述
     */
    private final String desc;

    /**
     * 拦截器bean名称
     */
    private final String interceptorBeanName;

    /**
     * Each constant's bean name is a plain string and is not checked against any registered bean
     * here.
     */
    private UploadReadPermissionEnum(String desc, String interceptorBeanName) {
        this.desc = desc;
        this.interceptorBeanName = interceptorBeanName;
    }

    /**
     * 获取描述
     * @return 描述
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 获取拦截器bean名称
     * @return 拦截器bean名称
     */
    public String getInterceptorBeanName() {
        return interceptorBeanName;
    }
}

package zcp.hh.com.androidzcp.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解服务器模式生成服务器
 */

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.FIELD})

public @interface ServerAnnotation {
    /***
     * 默认的请求服务器的地址
     */
    String defaultUrl() default "";

    /**
     * 是否校验服务器
     */
    boolean isVerify() default true;

    /***
     * 是否显示学校
     */
    boolean showSchool()default false;

    /**
     * 是否分页上传
     */
    boolean isPageUpload()default false;

    /**
     * 分页上传时每页的最大条数
     */
    int pageMaxSize() default 500;
}

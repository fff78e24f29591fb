/*
 * Runtime-retained marker for fields whose cnName value can be read by reflection.
 */
package zcp.hh.com.androidzcp.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives a field its Chinese display name.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CnNameFieldAnnotation {
    String cnName();
}

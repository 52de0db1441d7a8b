/*
 * Marks fields for reflective lookup at run time; both attributes have defaults, so a bare
 * @AutoBind is valid.
 */
package km.hongsite.com.member;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自动绑定 XML view 的字段, 加上 @AutoBind 注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@interface AutoBind {
    Class<?> targetActivity() default VoidActivity.class;

    String idSuffix() default "";
}

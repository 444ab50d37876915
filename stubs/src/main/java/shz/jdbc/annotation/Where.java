// Stand-in for the maker's core library, which cannot be had here.
package shz.jdbc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import shz.jdbc.enums.Condition;

/**
 * The parameter is a condition of the WHERE clause.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Where {
  String column() default "";

  Condition condition() default Condition.EQ;
}

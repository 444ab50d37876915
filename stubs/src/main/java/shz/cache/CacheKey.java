// Stand-in for the maker's core library, which cannot be had here.
package shz.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the parameters that make a cache key, and the fields of each that count.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.CLASS)
public @interface CacheKey {
  String[] keys() default {};
}

// Stand-in for the maker's core library, which cannot be had here.
package shz.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The method's results are kept in the local cache of this name.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Cacheable {
  String name();

  int capacity() default 1024;

  CacheType cacheType() default CacheType.MAP;

  RefType refType() default RefType.STRONG;

  enum CacheType {
    MAP, LRU, LFU
  }
}

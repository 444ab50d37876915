// Stand-in for the maker's core library, which cannot be had here.
package shz.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalCache {
  private LocalCache() {
  }

  /**
   * cache name to cache
   */
  public static final Map<String, Cache> CACHE = new ConcurrentHashMap<>();
}

// Stand-in for the maker's core library, which cannot be had here.
package shz.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Past capacity, the least recently used entry is evicted.
 */
public class LruCache extends Cache {
  public LruCache(int capacity, RefType refType) {
    super(new LinkedHashMap<String, Object>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
        return size() > capacity;
      }
    }, refType);
  }
}

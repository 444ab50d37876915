// Stand-in for the maker's core library, which cannot be had here.
package shz.cache;

import java.util.HashMap;

/**
 * A plain map: no entry is evicted.
 */
public class MapCache extends Cache {
  public MapCache(int capacity, RefType refType) {
    super(new HashMap<>(capacity), refType);
  }
}

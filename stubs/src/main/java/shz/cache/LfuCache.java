// Stand-in for the maker's core library, which cannot be had here.
package shz.cache;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Past capacity, the least frequently used entry is evicted (of equals, the oldest).
 */
public class LfuCache extends Cache {
  private final int capacity;
  private final Map<String, Integer> counts = new LinkedHashMap<>();

  public LfuCache(int capacity, RefType refType) {
    super(new HashMap<>(), refType);
    this.capacity = capacity;
  }

  @Override
  protected void used(String key, boolean added) {
    if (added && counts.size() >= capacity) {
      String least = null;
      for (Map.Entry<String, Integer> entry : counts.entrySet())
        if (least == null || entry.getValue() < counts.get(least)) least = entry.getKey();
      counts.remove(least);
      evict(least);
    }
    counts.merge(key, 1, Integer::sum);
  }
}

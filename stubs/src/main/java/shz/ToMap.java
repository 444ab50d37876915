// Stand-in for the maker's core library, which cannot be had here.
package shz;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

public final class ToMap {
  private ToMap() {
  }

  /**
   * A map sized up front; values may be null.
   */
  public static <T, K, V> Map<K, V> explicitCollect(Stream<? extends T> stream, Function<? super T, ? extends K> keyMapper,
                                                    Function<? super T, ? extends V> valueMapper, int size) {
    Map<K, V> map = new LinkedHashMap<>((int) (size / 0.75f) + 1);
    stream.forEachOrdered(t -> map.put(keyMapper.apply(t), valueMapper.apply(t)));
    return map;
  }

  public static <T, K, V> Map<K, V> collect(Stream<? extends T> stream, Function<? super T, ? extends K> keyMapper,
                                            Function<? super T, ? extends V> valueMapper) {
    return explicitCollect(stream, keyMapper, valueMapper, 16);
  }
}

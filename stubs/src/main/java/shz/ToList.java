// Stand-in for the maker's core library, which cannot be had here.
package shz;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ToList {
  private ToList() {
  }

  public static <T> List<T> explicitCollect(Stream<? extends T> stream, int size) {
    return stream.collect(Collectors.toCollection(() -> new ArrayList<>(size)));
  }
}

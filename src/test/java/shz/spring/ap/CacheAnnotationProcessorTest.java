package shz.spring.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.function.Function;

import org.junit.Test;

public class CacheAnnotationProcessorTest {
  private final CacheTarget target = new CacheTarget();

  /** Calls the method once per key and returns how many calls ran its body. */
  private int runs(Function<String, ?> method, String... keys) {
    int before = target.runs;
    for (String key : keys) method.apply(key);
    return target.runs - before;
  }

  @Test
  public void sameArgumentsRunTheBodyOnce() {
    assertEquals(Integer.valueOf(9), target.square(3));
    assertEquals(Integer.valueOf(9), target.square(3));
    assertEquals(1, target.runs);
    assertEquals(Integer.valueOf(16), target.square(4));
    assertEquals(2, target.runs);
  }

  @Test
  public void cacheTypesEvictByTheirRule() {
    // a, a, b, c with capacity 2: LRU drops a (least recently used), LFU drops b (least used)
    assertEquals(3, runs(target::lru, "a", "a", "b", "c"));
    assertEquals(1, runs(target::lru, "b", "a"));
    assertEquals(3, runs(target::lfu, "a", "a", "b", "c"));
    assertEquals(1, runs(target::lfu, "a", "b"));
    // a MAP cache keeps every entry past its capacity
    assertEquals(3, runs(target::map, "a", "b", "c"));
    assertEquals(0, runs(target::map, "a", "b", "c"));
  }

  @Test
  public void nullResultIsCached() {
    assertNull(target.nothing("x"));
    assertNull(target.nothing("x"));
    assertEquals(1, target.runs);
    assertEquals("empty", target.nothing(""));
    assertEquals(1, runs(target::nothing, "", "y"));
  }

  @Test
  public void keysByMarkedFieldsOrByWholeObject() {
    assertEquals("ann1", target.byName(new CacheTarget.Person("ann", 1)));
    assertEquals("ann1", target.byName(new CacheTarget.Person("ann", 2)));
    assertEquals(1, target.runs);
    assertEquals("ann1", target.whole(new CacheTarget.Person("ann", 1)));
    assertEquals("ann2", target.whole(new CacheTarget.Person("ann", 2)));
    assertEquals("ann1", target.whole(new CacheTarget.Person("ann", 1)));
    assertEquals(3, target.runs);
  }
}

/*
 * Methods marked @Cacheable for CacheAnnotationProcessorTest; each body increments runs, so the
 * test can count the calls that were not served from the cache.
 */
package shz.spring.ap;

import shz.cache.CacheKey;
import shz.cache.Cacheable;

public class CacheTarget {
  /**
   * Shared by all methods; package-private so the test in the same package can read it.
   */
  int runs;

  public static class Person {
    String name;
    int age;

    Person(String name, int age) {
      this.name = name;
      this.age = age;
    }
  }

  @Cacheable(name = "square")
  public Integer square(Integer x) {
    runs++;
    return x * x;
  }

  @Cacheable(name = "map", capacity = 2)
  public String map(String key) {
    runs++;
    return key;
  }

  @Cacheable(name = "lru", cacheType = Cacheable.CacheType.LRU, capacity = 2)
  public String lru(String key) {
    runs++;
    return key;
  }

  @Cacheable(name = "lfu", cacheType = Cacheable.CacheType.LFU, capacity = 2)
  public String lfu(String key) {
    runs++;
    return key;
  }

  @Cacheable(name = "nothing")
  public String nothing(String key) {
    runs++;
    if (key.isEmpty()) {
      return "empty";
    }
    return null;
  }

  @Cacheable(name = "byName")
  public String byName(@CacheKey(keys = {"name"}) Person person) {
    runs++;
    return person.name + person.age;
  }

  @Cacheable(name = "whole")
  public String whole(Person person) {
    runs++;
    return person.name + person.age;
  }
}

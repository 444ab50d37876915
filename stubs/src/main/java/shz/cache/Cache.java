// Stand-in for the maker's core library, which cannot be had here.
package shz.cache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.StringJoiner;

import shz.AccessibleHelp;

/**
 * A cache by String key; null values are kept too.
 */
public abstract class Cache {
  private final Map<String, Object> map;
  private final RefType refType;

  protected Cache(Map<String, Object> map, RefType refType) {
    this.map = map;
    this.refType = refType;
  }

  /**
   * Called when the key is read, or before it is put (added: it was not there).
   */
  protected void used(String key, boolean added) {
  }

  protected final void evict(String key) {
    map.remove(key);
  }

  public synchronized Object get(String key) {
    if (!containsKey(key)) return null;
    used(key, false);
    Object value = map.get(key);
    return value instanceof Reference && refType != RefType.STRONG ? ((Reference<?>) value).get() : value;
  }

  public synchronized boolean containsKey(String key) {
    Object value = map.get(key);
    // a value that the collector took is gone
    if (value instanceof Reference && refType != RefType.STRONG && ((Reference<?>) value).get() == null) map.remove(key);
    return map.containsKey(key);
  }

  public synchronized void put(String key, Object value) {
    used(key, !map.containsKey(key));
    if (value != null && refType == RefType.SOFT) map.put(key, new SoftReference<>(value));
    else if (value != null && refType == RefType.WEAK) map.put(key, new WeakReference<>(value));
    else map.put(key, value);
  }

  /**
   * The values of the named fields of o (a dotted name reaches into a nested field), or of all its
   * fields when none is named, joined by ":", after the prefix when it is not null.
   */
  public static String generateKey(String prefix, Object o, String... keys) {
    StringJoiner joiner = new StringJoiner(":");
    if (prefix != null) joiner.add(prefix);
    if (o == null || keys.length == 0) {
      // JDK classes (collections, maps) keep their fields closed: their text stands for them
      if (o == null || AccessibleHelp.isCommon(o.getClass()) || o.getClass().getName().startsWith("java.")) joiner.add(String.valueOf(o));
      else if (o.getClass().isArray()) joiner.add(Arrays.deepToString(new Object[]{o}));
      else for (Field field : AccessibleHelp.fields(o.getClass(), f -> !Modifier.isStatic(f.getModifiers())))
        joiner.add(String.valueOf(AccessibleHelp.getField(field, o)));
    } else {
      for (String key : keys) {
        Object value = o;
        for (String name : key.split("\\.")) {
          if (value == null) break;
          Object owner = value;
          value = AccessibleHelp.fields(owner.getClass(), f -> f.getName().equals(name)).stream().findFirst()
              .map(f -> AccessibleHelp.getField(f, owner)).orElse(null);
        }
        joiner.add(String.valueOf(value));
      }
    }
    return joiner.toString();
  }
}

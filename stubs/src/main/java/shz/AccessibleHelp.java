// Stand-in for the maker's core library, which cannot be had here.
package shz;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class AccessibleHelp {
  private AccessibleHelp() {
  }

  /**
   * The class bound to the type variable of superCls, resolved along cls's generic superclasses.
   */
  @SuppressWarnings("unchecked")
  public static <T> Class<T> getParameterizedType(Class<?> cls, Class<?> superCls, String typeVariableName) {
    Map<TypeVariable<?>, Type> bound = new HashMap<>();
    for (Class<?> c = cls; c != null && c != superCls; c = c.getSuperclass()) {
      if (!(c.getGenericSuperclass() instanceof ParameterizedType)) continue;
      ParameterizedType pt = (ParameterizedType) c.getGenericSuperclass();
      TypeVariable<?>[] variables = ((Class<?>) pt.getRawType()).getTypeParameters();
      Type[] args = pt.getActualTypeArguments();
      for (int i = 0; i < variables.length; ++i) bound.put(variables[i], bound.getOrDefault(args[i], args[i]));
    }
    for (TypeVariable<?> variable : superCls.getTypeParameters()) {
      if (!variable.getName().equals(typeVariableName)) continue;
      Type type = bound.get(variable);
      if (type instanceof ParameterizedType) type = ((ParameterizedType) type).getRawType();
      return type instanceof Class ? (Class<T>) type : null;
    }
    return null;
  }

  public static boolean isCommon(Class<?> cls) {
    if (cls == null) return false;
    return cls.isPrimitive() || cls == String.class || cls == Boolean.class || cls == Character.class
        || Number.class.isAssignableFrom(cls) || cls.isEnum() || Date.class.isAssignableFrom(cls)
        || cls.getName().startsWith("java.time.");
  }

  private static final Map<String, Class<?>> PRIMITIVES = new HashMap<>();

  static {
    for (Class<?> c : new Class<?>[]{boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class, void.class})
      PRIMITIVES.put(c.getName(), c);
  }

  /**
   * The class of a type name as javac prints it ("long", "java.lang.Long[]", "a.B.Inner"), or null.
   */
  public static Class<?> forName(String name) {
    if (name == null) return null;
    if (name.endsWith("[]")) {
      Class<?> component = forName(name.substring(0, name.length() - 2));
      return component == null ? null : Array.newInstance(component, 0).getClass();
    }
    if (PRIMITIVES.containsKey(name)) return PRIMITIVES.get(name);
    // a nested class is printed with dots where its binary name has '$'
    for (String binary = name; ; ) {
      try {
        return Class.forName(binary, false, AccessibleHelp.class.getClassLoader());
      } catch (ClassNotFoundException | LinkageError e) {
        int dot = binary.lastIndexOf('.');
        if (dot < 0) return null;
        binary = binary.substring(0, dot) + '$' + binary.substring(dot + 1);
      }
    }
  }

  public static List<Field> fields(Class<?> cls, Predicate<Field> predicate) {
    List<Field> fields = new ArrayList<>();
    for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
      for (Field field : c.getDeclaredFields()) if (predicate == null || predicate.test(field)) fields.add(field);
    return fields;
  }

  public static Object getField(Field field, Object o) {
    try {
      field.setAccessible(true);
      return field.get(o);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}

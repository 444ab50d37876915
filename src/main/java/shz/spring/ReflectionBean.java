/*
 * Copies the matching bean properties of source into a new cls instance made with its no-argument
 * constructor; a null source gives null.
 */
package shz.spring;

import org.springframework.beans.BeanUtils;

/**
 * 基于Spring {@link BeanUtils}的bean复制
 */
public final class ReflectionBean {
  private ReflectionBean() {
  }

  public static <T> T copy(Object source, Class<T> cls) {
    if (source == null) return null;
    T target = BeanUtils.instantiateClass(cls);
    BeanUtils.copyProperties(source, target);
    return target;
  }
}

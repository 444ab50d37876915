/*
 * Keeps the context it receives as an ApplicationContextAware bean in a static field, so code that
 * is not a bean can look up beans by type.
 */
package shz.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring bean容器, 静态获取bean
 */
public class BeanContainer implements ApplicationContextAware {
  private static ApplicationContext applicationContext;

  @Override
  public void setApplicationContext(ApplicationContext context) throws BeansException {
    applicationContext = context;
  }

  /**
   * Works only after Spring has created a BeanContainer; before that the field is null and this
   * throws NullPointerException.
   */
  public static <T> T get(Class<T> cls) {
    return applicationContext.getBean(cls);
  }
}

// Stand-in for the maker's core library, which cannot be had here.
package shz.model;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Function;

/**
 * One call of an interface proxy: its method and arguments.
 */
public final class InterfaceProxy {
  private final Method method;
  private final Object[] args;

  private InterfaceProxy(Method method, Object[] args) {
    this.method = method;
    this.args = args;
  }

  public Method getMethod() {
    return method;
  }

  public Object[] getArgs() {
    return args;
  }

  /**
   * A JDK proxy of the interface that hands each call to the function; Object's own methods stay the
   * handler's.
   */
  @SuppressWarnings("unchecked")
  public static <T> T getProxy(Class<T> cls, Function<InterfaceProxy, Object> fn) {
    return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, (proxy, method, args) ->
        method.getDeclaringClass() == Object.class ? method.invoke(fn, args) : fn.apply(new InterfaceProxy(method, args)));
  }
}

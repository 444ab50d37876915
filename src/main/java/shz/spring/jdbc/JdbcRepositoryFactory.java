/*
 * Exposes an interface type as a Spring bean whose method calls all go through a proxy to the JDBC
 * executor.
 */
package shz.spring.jdbc;

import org.springframework.beans.factory.FactoryBean;

import shz.jdbc.JdbcExecutor;
import shz.model.InterfaceProxy;

public class JdbcRepositoryFactory<T> implements FactoryBean<T> {
  private final Class<T> tCls;
  private final JdbcExecutor executor;

  public JdbcRepositoryFactory(Class<T> tCls, JdbcExecutor executor) {
    this.tCls = tCls;
    this.executor = executor;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final T getObject() {
    // Each call on the proxy passes its Method and argument array to proxyExecute on the shared
    // executor.
    return (T) InterfaceProxy.getProxy(tCls, p -> executor.proxyExecute(p.getMethod(), p.getArgs()));
  }

  @Override
  public final Class<?> getObjectType() {
    return tCls;
  }

  @Override
  public final boolean isSingleton() {
    return true;
  }
}

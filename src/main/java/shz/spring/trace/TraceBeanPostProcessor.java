/*
 * Proxies each bean that has a method carrying one of the handlers' annotations, then records each
 * call of such a method. For each call, trace gets a Trace from the matching handler, reads the
 * row before an UPDATE or DELETE, runs the method, fills in the out value, falls back to the
 * arguments for in, and stores the log entity the Trace builds. The type, in and out values are
 * read back from the handler between these steps, and the handler's remove runs in finally however
 * the call ends.
 */
package shz.spring.trace;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.Predicate;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ReflectionUtils;

/**
 * 追踪的入口: 代理带有任一{@link TraceAnnotationHandler}注解类型的方法的bean, 并追踪这些方法的调用
 */
public class TraceBeanPostProcessor implements BeanPostProcessor, MethodInterceptor {
  /**
   * Passed to mappingFieldLabels so that static fields are left out of the labels.
   */
  private static final Predicate<Field> FIELD_FILTER = f -> !Modifier.isStatic(f.getModifiers());
  private final List<TraceAnnotationHandler<?>> handlers;

  public TraceBeanPostProcessor(List<TraceAnnotationHandler<?>> handlers) {
    this.handlers = handlers;
  }

  @Override
  public Object postProcessAfterInitialization(Object bean, String beanName) {
    // getTargetClass looks through a proxy already made for the bean, so annotations on the real
    // class are found; getUniqueDeclaredMethods also covers inherited methods.
    for (Method method : ReflectionUtils.getUniqueDeclaredMethods(AopUtils.getTargetClass(bean))) {
      for (TraceAnnotationHandler<?> handler : handlers) {
        if (method.isAnnotationPresent(handler.annotationType())) {
          ProxyFactory proxyFactory = new ProxyFactory(bean);
          // Proxies the class rather than its interfaces, so callers keep the concrete type, as
          // TraceTest does with AccountService, which has no interface.
          proxyFactory.setProxyTargetClass(true);
          proxyFactory.addAdvice(this);
          // One matching method is enough to proxy the whole bean; invoke checks each method again
          // on every call.
          return proxyFactory.getProxy();
        }
      }
    }
    return bean;
  }

  @Override
  public Object invoke(MethodInvocation invocation) throws Throwable {
    // The first handler in list order whose annotation is on the called method decides; a method
    // with none runs unchanged.
    for (TraceAnnotationHandler<?> handler : handlers) {
      Annotation annotation = invocation.getMethod().getAnnotation(handler.annotationType());
      if (annotation != null) return trace(handler, annotation, invocation);
    }
    return invocation.proceed();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private Object trace(TraceAnnotationHandler handler, Annotation annotation, MethodInvocation invocation) throws Throwable {
    try {
      // Called before anything else, because a handler may set the operation type here, as
      // AuditHandler does from its annotation.
      Trace trace = handler.trace(annotation);
      Object[] args = invocation.getArguments();
      OperationType type = TraceAnnotationHandler.getType();
      // 修改、删除前的记录
      if (type == OperationType.UPDATE || type == OperationType.DELETE) handler.setIn(handler.getById(args[0]));
      Object result = invocation.proceed();
      // 被追踪的方法可能已设置type、in、out
      type = TraceAnnotationHandler.getType();
      // For INSERT and UPDATE, the row is read again after the call, so out shows the stored
      // state; otherwise out is the return value. In TraceTest, an UPDATE of age 30 to 31 gives in
      // age=30 and out age=31.
      if (handler.getOut() == null)
        handler.setOut(type == OperationType.INSERT || type == OperationType.UPDATE ? handler.getById(args[0]) : result);
      // With no row read beforehand, the argument array itself becomes in.
      if (handler.getIn() == null) handler.setIn(args);
      Object log = trace.log(type, handler.mappingFieldLabels(handler.getIn(), FIELD_FILTER), handler.mappingFieldLabels(handler.getOut(), FIELD_FILTER));
      // Reached only when proceed returned normally; an exception from the method skips the log.
      if (log != null) handler.insert(log);
      return result;
    } finally {
      // Runs on success and on failure, so a failing call leaves no state for the next one;
      // TraceTest checks that type, in and out are null afterwards.
      handler.remove();
    }
  }
}

/*
 * Base for handlers that build a Trace from an annotation of type A and record operations. The
 * operation type, input and output are kept in static per-thread slots shared by all handlers;
 * callers set them during an operation and must call remove() afterwards. mappingFieldLabels
 * flattens arbitrary values into plain collections and maps keyed by field label. insert and
 * getById reach the database through a lazily fetched executor.
 */
package shz.spring.trace;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.Predicate;

import shz.AccessibleHelp;
import shz.ToList;
import shz.ToMap;
import shz.jdbc.JdbcExecutor;
import shz.spring.BeanContainer;
import shz.tuple.Tuple2;

public abstract class TraceAnnotationHandler<A extends Annotation> {
  /**
   * InheritableThreadLocal copies the parent's current values into each thread it creates, at the
   * moment of creation.
   */
  private static final ThreadLocal<OperationType> TYPES = new InheritableThreadLocal<>();
  private static final ThreadLocal<Object> IN = new InheritableThreadLocal<>();
  private static final ThreadLocal<Object> OUT = new InheritableThreadLocal<>();

  public static OperationType getType() {
    return TYPES.get();
  }

  public final void setType(OperationType operationType) {
    TYPES.set(operationType);
  }

  final Object getIn() {
    return IN.get();
  }

  public final void setIn(Object in) {
    IN.set(in);
  }

  public final Object getOut() {
    return OUT.get();
  }

  public final void setOut(Object out) {
    OUT.set(out);
  }

  /**
   * Without this, the values stay on a pooled thread and leak into the next operation traced on
   * it.
   */
  public final void remove() {
    TYPES.remove();
    IN.remove();
    OUT.remove();
  }

  /**
   * Resolved from the type argument that the runtime subclass gives for A.
   */
  private final Class<A> aCls = AccessibleHelp.getParameterizedType(getClass(), TraceAnnotationHandler.class, "A");
  private JdbcExecutor jdbcExecutor;

  public final Class<A> annotationType() {
    return aCls;
  }

  public abstract Trace<?, ?> trace(A annotation);

  /**
   * The default label is the field name; overriding it changes the keys produced for plain objects
   * in mappingFieldLabels.
   */
  public String mappingFieldLabel(Field field) {
    return field.getName();
  }

  /**
   * Recurses through collections, maps and arrays; common types pass through unchanged, and any
   * other object becomes a map from field label to raw field value, one level deep.
   */
  final Object mappingFieldLabels(Object o, Predicate<Field> fieldFilter) {
    if (o == null) return null;
    else if (AccessibleHelp.isCommon(o.getClass())) return o;
    else if (o instanceof Collection) {
      Collection<?> source = (Collection<?>) o;
      return ToList.explicitCollect(source.stream().map(e -> mappingFieldLabels(e, fieldFilter)), source.size());
    } else if (o instanceof Map) {
      Map<?, ?> source = (Map<?, ?>) o;
      return ToMap.explicitCollect(source.keySet().stream(), e -> mappingFieldLabels(e, fieldFilter), e -> mappingFieldLabels(source.get(e), fieldFilter), source.size());
    } else if (o instanceof Object[]) {
      Object[] objects = (Object[]) o;
      // Unlike collections and maps, the array is overwritten in place and the same array is
      // returned, so the caller's array changes too.
      Arrays.setAll(objects, i -> mappingFieldLabels(objects[i], fieldFilter));
      return objects;
    } else {
      return ToMap.collect(AccessibleHelp.fields(o.getClass(), fieldFilter).stream().map(f -> Tuple2.apply(mappingFieldLabel(f), AccessibleHelp.getField(f, o))),
          tuple2 -> tuple2._1, tuple2 -> tuple2._2);
    }
  }

  final JdbcExecutor jdbcExecutor() {
    // Fetched from the bean container on first use and cached per handler instance.
    if (jdbcExecutor == null) jdbcExecutor = BeanContainer.get(JdbcExecutor.class);
    return jdbcExecutor;
  }

  protected int insert(Object entity) {
    return jdbcExecutor().insert(entity);
  }

  @SuppressWarnings("unchecked")
  final Object getById(Object idOrEntity) {
    JdbcExecutor executor = jdbcExecutor();
    // A Tuple2 is read as (entity class, id); anything else is passed as-is to the single-argument
    // selectById.
    if (idOrEntity instanceof Tuple2) {
      Tuple2<Class<?>, Object> clsAndId = (Tuple2<Class<?>, Object>) idOrEntity;
      return executor.selectById(clsAndId._1, clsAndId._2);
    } else return executor.selectById(idOrEntity);
  }
}

package shz.spring.trace;

/**
 * {@link TraceAnnotationHandler#trace}的结果: 由一次调用的操作类型及其入参、出参的字段标签生成日志实体
 *
 * @param <I> 入参
 * @param <O> 出参
 */
public interface Trace<I, O> {
  /**
   * @return 日志实体, null则不记录
   */
  Object log(OperationType type, I in, O out);
}

/*
 * Kinds of traced call; for UPDATE and DELETE the tracer loads the row before the call.
 */
package shz.spring.trace;

/**
 * 被追踪调用的操作类型
 */
public enum OperationType {
  INSERT, UPDATE, DELETE
}

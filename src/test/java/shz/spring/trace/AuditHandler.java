/*
 * Takes the operation type from @Audit and logs the in and out labels as strings, such as {id=1,
 * userName=ann, age=30}.
 */
package shz.spring.trace;

public class AuditHandler extends TraceAnnotationHandler<Audit> {
  @Override
  public Trace<?, ?> trace(Audit audit) {
    setType(audit.value());
    return (type, in, out) -> {
      TraceLog log = new TraceLog();
      log.type = type.name();
      log.inLabels = String.valueOf(in);
      log.outLabels = String.valueOf(out);
      return log;
    };
  }
}

package shz.spring.trace;

/** The entity of table trace_log. */
public class TraceLog {
  String id;
  String type;
  String inLabels;
  String outLabels;
}

// Stand-in for the maker's core library, which cannot be had here.
package shz.jdbc.enums;

public enum Condition {
  /** column = ? */
  EQ,
  /** column IN (?, ...) over a collection or an array */
  IN,
  /** column BETWEEN ? AND ? over a Tuple2 */
  BETWEEN
}

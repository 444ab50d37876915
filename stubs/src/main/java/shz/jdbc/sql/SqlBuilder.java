// Stand-in for the maker's core library, which cannot be had here.
package shz.jdbc.sql;

import java.util.Collections;

/**
 * SQL text with ? placeholders.
 */
public class SqlBuilder {
  public String where(String condition) {
    return " WHERE " + condition;
  }

  public String eq(String column) {
    return column + " = ?";
  }

  public String in(String column, int count) {
    return column + " IN (" + String.join(", ", Collections.nCopies(count, "?")) + ")";
  }
}

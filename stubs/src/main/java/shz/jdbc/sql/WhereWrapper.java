// Stand-in for the maker's core library, which cannot be had here.
package shz.jdbc.sql;

/**
 * A WHERE clause and the values of its placeholders.
 */
public final class WhereWrapper {
  private final String sql;
  private final Object[] params;

  private WhereWrapper(String sql, Object[] params) {
    this.sql = sql;
    this.params = params;
  }

  public static WhereWrapper of(String sql, Object[] params) {
    return new WhereWrapper(sql, params);
  }

  public String getSql() {
    return sql;
  }

  public Object[] getParams() {
    return params;
  }
}

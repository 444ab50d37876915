// Stand-in for the maker's core library, which cannot be had here.
package shz.jdbc.db;

public final class DBHelp {
  private DBHelp() {
  }

  /**
   * userName to user_name
   */
  public static String humpToUnderlineLowerCase(String s) {
    StringBuilder sb = new StringBuilder(s.length() + 8);
    for (int i = 0; i < s.length(); ++i) {
      char c = s.charAt(i);
      if (Character.isUpperCase(c)) {
        if (i > 0) sb.append('_');
        sb.append(Character.toLowerCase(c));
      } else sb.append(c);
    }
    return sb.toString();
  }
}

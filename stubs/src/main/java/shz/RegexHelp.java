// Stand-in for the maker's core library, which cannot be had here.
package shz;

import java.util.regex.Pattern;

public final class RegexHelp {
  private RegexHelp() {
  }

  /**
   * area code, birth date (yyyyMMdd), sequence, check digit or X
   */
  private static final Pattern IDENTITY = Pattern.compile("[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]");

  public static boolean isIdentity(String s) {
    return s != null && IDENTITY.matcher(s).matches();
  }
}

// Stand-in for the maker's core library, which cannot be had here.
package shz;

public final class Validator {
  private Validator() {
  }

  public static boolean isBlank(String s) {
    return s == null || s.isBlank();
  }

  public static boolean nonBlank(String s) {
    return !isBlank(s);
  }

  public static <T> T off(T t) {
    return t;
  }
}

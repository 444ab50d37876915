// Stand-in for the maker's core library, which cannot be had here.
package shz;

public class PRException extends RuntimeException {
  public PRException(String message) {
    super(message);
  }

  /**
   * For a branch that cannot be reached.
   */
  public static PRException impossible() {
    return new PRException("impossible");
  }
}

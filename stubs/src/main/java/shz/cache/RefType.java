// Stand-in for the maker's core library, which cannot be had here.
package shz.cache;

/**
 * How a cache holds its values.
 */
public enum RefType {
  STRONG, SOFT, WEAK
}

// Stand-in for the maker's core library, which cannot be had here.
package shz.tuple;

public final class Tuple2<T1, T2> {
  public final T1 _1;
  public final T2 _2;

  private Tuple2(T1 _1, T2 _2) {
    this._1 = _1;
    this._2 = _2;
  }

  public static <T1, T2> Tuple2<T1, T2> apply(T1 _1, T2 _2) {
    return new Tuple2<>(_1, _2);
  }
}

// Stand-in for the MPS collections runtime (jetbrains.mps.internal.collections.runtime): joins elements to a string.
package jetbrains.mps.internal.collections.runtime;

public final class IterableUtils {
  private IterableUtils() {
  }

  public static String join(Iterable<?> items, String separator) {
    StringBuilder sb = new StringBuilder();
    for (Object it : items) {
      if (sb.length() > 0) {
        sb.append(separator);
      }
      sb.append(it);
    }
    return sb.toString();
  }
}

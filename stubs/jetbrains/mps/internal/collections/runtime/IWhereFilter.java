// Stand-in for the MPS collections runtime (jetbrains.mps.internal.collections.runtime): a predicate.
package jetbrains.mps.internal.collections.runtime;

public interface IWhereFilter<T> {
  boolean accept(T it);
}

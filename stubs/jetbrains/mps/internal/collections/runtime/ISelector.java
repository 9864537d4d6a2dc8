// Stand-in for the MPS collections runtime (jetbrains.mps.internal.collections.runtime): a mapping.
package jetbrains.mps.internal.collections.runtime;

public interface ISelector<T, R> {
  R select(T it);
}

// Stand-in for the MPS collections runtime (jetbrains.mps.internal.collections.runtime): a flat mapping.
package jetbrains.mps.internal.collections.runtime;

public interface ITranslator2<T, R> {
  Iterable<R> translate(T it);
}

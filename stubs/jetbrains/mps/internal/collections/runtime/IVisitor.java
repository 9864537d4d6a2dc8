// Stand-in for the MPS collections runtime (jetbrains.mps.internal.collections.runtime): an action on each element.
package jetbrains.mps.internal.collections.runtime;

public interface IVisitor<T> {
  void visit(T it);
}

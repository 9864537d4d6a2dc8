// Stand-in for the MPS collections runtime (jetbrains.mps.internal.collections.runtime):
// a set view that writes through to the set it wraps.
package jetbrains.mps.internal.collections.runtime;

import java.util.HashSet;
import java.util.Set;

public class SetSequence<T> extends Sequence<T> implements Set<T> {
  private final Set<T> set;

  SetSequence(Set<T> set) {
    super(set);
    this.set = set;
  }

  public static <T> SetSequence<T> fromSet(Set<T> set) {
    return new SetSequence<T>(set == null ? new HashSet<T>() : set);
  }

  public SetSequence<T> addSequence(Sequence<? extends T> sequence) {
    for (T it : sequence) {
      set.add(it);
    }
    return this;
  }

  // java.util.Set, delegated to the wrapped set
  public int size() { return set.size(); }
  public boolean isEmpty() { return set.isEmpty(); }
  public boolean contains(Object o) { return set.contains(o); }
  public Object[] toArray() { return set.toArray(); }
  public <A> A[] toArray(A[] a) { return set.toArray(a); }
  public boolean add(T t) { return set.add(t); }
  public boolean remove(Object o) { return set.remove(o); }
  public boolean containsAll(java.util.Collection<?> c) { return set.containsAll(c); }
  public boolean addAll(java.util.Collection<? extends T> c) { return set.addAll(c); }
  public boolean removeAll(java.util.Collection<?> c) { return set.removeAll(c); }
  public boolean retainAll(java.util.Collection<?> c) { return set.retainAll(c); }
  public void clear() { set.clear(); }
  public boolean equals(Object o) { return set.equals(o); }
  public int hashCode() { return set.hashCode(); }
  public java.util.Spliterator<T> spliterator() { return set.spliterator(); }
}

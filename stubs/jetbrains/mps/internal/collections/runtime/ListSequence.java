// Stand-in for the MPS collections runtime (jetbrains.mps.internal.collections.runtime):
// a list that writes through to the list it wraps and has the sequence operations.
package jetbrains.mps.internal.collections.runtime;

import java.util.ArrayList;
import java.util.List;

public class ListSequence<T> extends Sequence<T> implements List<T> {
  private final List<T> list;

  ListSequence(List<T> list) {
    super(list);
    this.list = list;
  }

  public static <T> ListSequence<T> fromList(List<T> list) {
    return new ListSequence<T>(list == null ? new ArrayList<T>() : list);
  }

  public T addElement(T element) {
    list.add(element);
    return element;
  }

  // java.util.List, delegated to the wrapped list
  public int size() { return list.size(); }
  public boolean isEmpty() { return list.isEmpty(); }
  public boolean contains(Object o) { return list.contains(o); }
  public Object[] toArray() { return list.toArray(); }
  public <A> A[] toArray(A[] a) { return list.toArray(a); }
  public boolean add(T t) { return list.add(t); }
  public boolean remove(Object o) { return list.remove(o); }
  public boolean containsAll(java.util.Collection<?> c) { return list.containsAll(c); }
  public boolean addAll(java.util.Collection<? extends T> c) { return list.addAll(c); }
  public boolean addAll(int index, java.util.Collection<? extends T> c) { return list.addAll(index, c); }
  public boolean removeAll(java.util.Collection<?> c) { return list.removeAll(c); }
  public boolean retainAll(java.util.Collection<?> c) { return list.retainAll(c); }
  public void clear() { list.clear(); }
  public T get(int index) { return list.get(index); }
  public T set(int index, T element) { return list.set(index, element); }
  public void add(int index, T element) { list.add(index, element); }
  public T remove(int index) { return list.remove(index); }
  public int indexOf(Object o) { return list.indexOf(o); }
  public int lastIndexOf(Object o) { return list.lastIndexOf(o); }
  public java.util.ListIterator<T> listIterator() { return list.listIterator(); }
  public java.util.ListIterator<T> listIterator(int index) { return list.listIterator(index); }
  public List<T> subList(int from, int to) { return list.subList(from, to); }
  public boolean equals(Object o) { return list.equals(o); }
  public int hashCode() { return list.hashCode(); }
  public java.util.Spliterator<T> spliterator() { return list.spliterator(); }
}

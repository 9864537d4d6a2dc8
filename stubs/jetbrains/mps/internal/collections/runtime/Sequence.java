// Stand-in for the MPS collections runtime (jetbrains.mps.internal.collections.runtime):
// a sequence over an Iterable with the query operations that the module's Java files call, evaluated eagerly.
package jetbrains.mps.internal.collections.runtime;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class Sequence<T> implements Iterable<T> {
  protected final Iterable<T> source;

  protected Sequence(Iterable<T> source) {
    this.source = source;
  }

  public static <T> Sequence<T> fromIterable(Iterable<T> iterable) {
    return new Sequence<T>(iterable);
  }

  public Iterator<T> iterator() {
    return source.iterator();
  }

  protected List<T> toList() {
    List<T> list = new ArrayList<T>();
    for (T it : source) {
      list.add(it);
    }
    return list;
  }

  /**
   * Here the filter runs on every element as soon as where is called, and select and translate
   * below likewise build their result lists at once; in the MPS runtime these queries are lazy and
   * call the filter or mapping only as the result is iterated.
   */
  public Sequence<T> where(IWhereFilter<T> filter) {
    List<T> list = new ArrayList<T>();
    for (T it : source) {
      if (filter.accept(it)) {
        list.add(it);
      }
    }
    return new Sequence<T>(list);
  }

  public <R> Sequence<R> select(ISelector<T, R> selector) {
    List<R> list = new ArrayList<R>();
    for (T it : source) {
      list.add(selector.select(it));
    }
    return new Sequence<R>(list);
  }

  public <R> Sequence<R> translate(ITranslator2<T, R> translator) {
    List<R> list = new ArrayList<R>();
    for (T it : source) {
      for (R r : translator.translate(it)) {
        list.add(r);
      }
    }
    return new Sequence<R>(list);
  }

  public T findFirst(IWhereFilter<T> filter) {
    for (T it : source) {
      if (filter.accept(it)) {
        return it;
      }
    }
    return null;
  }

  public T first() {
    Iterator<T> it = source.iterator();
    return it.hasNext() ? it.next() : null;
  }

  public int count() {
    int count = 0;
    for (T ignored : source) {
      count++;
    }
    return count;
  }

  public Sequence<T> distinct() {
    return new Sequence<T>(new ArrayList<T>(new LinkedHashSet<T>(toList())));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public Sequence<T> sort(final ISelector<T, ? extends Comparable<?>> selector, boolean ascending) {
    List<T> list = toList();
    Comparator<T> comparator = (a, b) -> ((Comparable) selector.select(a)).compareTo(selector.select(b));
    list.sort(ascending ? comparator : comparator.reversed());
    return new Sequence<T>(list);
  }

  public void visitAll(IVisitor<? super T> visitor) {
    for (T it : toList()) {
      visitor.visit(it);
    }
  }

  public boolean isEmpty() {
    return !source.iterator().hasNext();
  }

  public boolean isNotEmpty() {
    return !isEmpty();
  }

  public boolean contains(Object element) {
    for (T it : source) {
      if (java.util.Objects.equals(it, element)) {
        return true;
      }
    }
    return false;
  }

  /** The elements that are in only one of the two sequences. */
  public Sequence<T> disjunction(Sequence<T> that) {
    LinkedHashSet<T> mine = new LinkedHashSet<T>(toList());
    LinkedHashSet<T> theirs = new LinkedHashSet<T>(that.toList());
    List<T> list = new ArrayList<T>();
    for (T it : mine) {
      if (!theirs.contains(it)) {
        list.add(it);
      }
    }
    for (T it : theirs) {
      if (!mine.contains(it)) {
        list.add(it);
      }
    }
    return new Sequence<T>(list);
  }

  public Sequence<T> union(Sequence<T> that) {
    LinkedHashSet<T> set = new LinkedHashSet<T>(toList());
    set.addAll(that.toList());
    return new Sequence<T>(new ArrayList<T>(set));
  }

  public ListSequence<T> toListSequence() {
    return new ListSequence<T>(toList());
  }

  @SuppressWarnings("unchecked")
  public T[] toGenericArray(Class<T> type) {
    List<T> list = toList();
    return list.toArray((T[]) Array.newInstance(type, list.size()));
  }
}

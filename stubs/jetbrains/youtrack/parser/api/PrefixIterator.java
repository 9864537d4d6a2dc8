// Stand-in for the host's query parser API (jetbrains.youtrack.parser.api): a cursor into a prefix tree. move()
// walks down by the given characters (false when no key continues so); getValues() gives the values stored
// under the walked key, getDescendantValues() those under every key that starts with it.
// A Java interface: implementations return sequences of nullable and not-null values.
package jetbrains.youtrack.parser.api;

import kotlin.sequences.Sequence;

public interface PrefixIterator<T> {
  boolean move(CharIterable step);

  Sequence<T> getValues(IPredicate predicate);

  Sequence<T> getDescendantValues(IPredicate predicate);
}

// Stand-in for the host's query-language dictionaries (jetbrains.charisma.parser.filter): writes values into
// the prefix trees under their keys. T is the type of the tree's values, V that of the values it installs.
// A Java class, as the module's calls show (PrefixTreeInstaller.splitWords is a static method): a Kotlin companion
// object would be an implicit receiver in the constructor call of an installer object written inside a field
// type, and `this` there would no longer mean the field type.
package jetbrains.charisma.parser.filter;

import java.util.ArrayList;
import java.util.List;

import jetbrains.charisma.keyword.PrefixTreesKt;
import jetbrains.youtrack.parser.api.IPredicate;
import jetbrains.youtrack.parser.api.PrefixCollection;
import jetbrains.youtrack.parser.api.PrefixCollectionKey;
import kotlin.Pair;

public class PrefixTreeInstaller<T, V> {
  private final PrefixCollectionKey<? super V, ?> treeKey;

  public PrefixTreeInstaller(PrefixCollectionKey<? super V, ?> treeKey) {
    this.treeKey = treeKey;
  }

  public PrefixCollectionKey<? super V, ?> getTreeKey() {
    return treeKey;
  }

  public <X> void add(PrefixCollectionKey<? super X, ?> key, String name, X value) {
    if (name != null && !name.isBlank()) {
      PrefixTreesKt.getPrefixTrees().collectionFor(key).add(name, value);
    }
  }

  /** Removes the values under name that match predicate (all of them if it is null). */
  public void remove(PrefixCollectionKey<?, ?> key, String name, IPredicate predicate) {
    if (name != null) {
      PrefixCollection<?> collection = PrefixTreesKt.getPrefixTrees().getCollection(key);
      if (collection != null) {
        collection.remove(name, predicate);
      }
    }
  }

  /** text and each of its tails that starts a word, with its offset (plus matchingStart). */
  public static Iterable<Pair<String, Integer>> splitWords(String text, int matchingStart) {
    List<Pair<String, Integer>> result = new ArrayList<>();
    if (text == null || text.isBlank()) {
      return result;
    }
    for (int i = 0; i < text.length(); i++) {
      if (i == 0 || (Character.isWhitespace(text.charAt(i - 1)) && !Character.isWhitespace(text.charAt(i)))) {
        result.add(new Pair<>(text.substring(i), matchingStart + i));
      }
    }
    return result;
  }
}

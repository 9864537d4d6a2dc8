// Stand-in for the MPS collections runtime (jetbrains.mps.internal.collections.runtime):
// a map as it is, or filled from an array of keys and then an array of values.
package jetbrains.mps.internal.collections.runtime;

import java.util.Map;

public class MapSequence {
  public static <K, V> Map<K, V> fromMap(Map<K, V> map) {
    return map == null ? new java.util.HashMap<K, V>() : map;
  }

  public static <K, V> KeysArray<K, V> fromMapAndKeysArray(Map<K, V> map, K... keys) {
    return new KeysArray<K, V>(map, keys);
  }

  public static class KeysArray<K, V> {
    private final Map<K, V> map;
    private final K[] keys;

    KeysArray(Map<K, V> map, K[] keys) {
      this.map = map;
      this.keys = keys;
    }

    public Map<K, V> withValues(V... values) {
      if (values.length != keys.length) {
        throw new IllegalArgumentException("Keys and values differ in number");
      }
      for (int i = 0; i < keys.length; i++) {
        map.put(keys[i], values[i]);
      }
      return map;
    }
  }
}

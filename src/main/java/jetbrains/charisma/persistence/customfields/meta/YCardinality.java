/*
 * Field multiplicity described by a name string, with four shared predefined instances and a
 * lookup table keyed by identifier-style names. Equality and hashing use only the name, so a new
 * instance built from "1..*" equals _1_N.
 */
package jetbrains.charisma.persistence.customfields.meta;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import jetbrains.mps.internal.collections.runtime.MapSequence;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class YCardinality {
  public static YCardinality _0_1 = new YCardinality("0..1");
  public static YCardinality _1 = new YCardinality("1");
  public static YCardinality _0_N = new YCardinality("0..*");
  public static YCardinality _1_N = new YCardinality("1..*");
  /**
   * Maps "_0_1", "_1", "_0_n" and "_1_n" to the four shared instances; keys and values pair up by
   * position.
   */
  public static final Map<String, YCardinality> CONSTS = MapSequence.fromMapAndKeysArray(new HashMap<String, YCardinality>(), "_0_1", "_1", "_0_n", "_1_n").withValues(_0_1, _1, _0_N, _1_N);

  @XmlAttribute
  private String name;

  @SuppressWarnings({"UnusedDeclaration"})
  public YCardinality() { //for xml
  }

  public YCardinality(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * True only for the names "0..*" and "1..*", so "1" and "0..1" count as single-valued.
   */
  public boolean isMultiple() {
    return equalsZeroToMany(name, _0_N.name) || equalsOneToMany(name, _1_N.name);
  }

  /**
   * True only for "0..*" and "0..1", the two cardinalities whose lower bound is zero.
   */
  public boolean isNullable() {
    return equalsZeroToManyForNullable(name, _0_N.name) || equalsZeroOneForNullable(name, _0_1.name);
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof YCardinality) {
      return equalsName(((YCardinality) object).name, this.name);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Consistent with equals: equal names give equal hashes, and a null name hashes to zero.
    return name == null ? 0 : name.hashCode();
  }

    /**
     * These helpers all use the same null-safe comparison, in which two nulls count as equal.
     */
    private static boolean equalsOneToMany(Object o1, Object o2) {
        return (o1 != null ? o1.equals(o2) : o1 == o2);
    }

    private static boolean equalsZeroToMany(Object o1, Object o2) {
        return (o1 != null ? o1.equals(o2) : o1 == o2);
    }

    private static boolean equalsZeroOneForNullable(Object o1, Object o2) {
        return (o1 != null ? o1.equals(o2) : o1 == o2);
    }

    private static boolean equalsZeroToManyForNullable(Object o1, Object o2) {
        return (o1 != null ? o1.equals(o2) : o1 == o2);
    }

    private static boolean equalsName(Object o1, Object o2) {
        return (o1 != null ? o1.equals(o2) : o1 == o2);
    }

}

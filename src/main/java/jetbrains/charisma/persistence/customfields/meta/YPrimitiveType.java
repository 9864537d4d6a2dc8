/*
 * Names the built-in scalar types, maps them to Java classes and translates custom-field type
 * labels onto those names. In each static table, keys and values are paired by position, so both
 * arrays must stay in the same order. An instance resolves its class from the table by its own
 * name.
 */
package jetbrains.charisma.persistence.customfields.meta;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import jetbrains.mps.internal.collections.runtime.MapSequence;
import jetbrains.mps.internal.collections.runtime.SetSequence;

import org.joda.time.Period;

@XmlType(name = "primitiveType")
@XmlAccessorType(value = XmlAccessType.FIELD)
public class YPrimitiveType extends YType {
  public static final String DATE_TYPE = "instant";
  public static final String DATE_TIME_TYPE = "dateTime";
  public static final String INT_TYPE = "int";
  public static final String FLOAT_TYPE = "float";
  public static final String PERIOD_TYPE = "period";
  public static final String STRING_TYPE = "string";
  public static final String TEXT_TYPE = "text";

  /**
   * instant and dateTime are both carried as Long, string and text as String, blob as InputStream
   * and period as a Joda Period.
   */
  private static Map<String, Class> TYPES = MapSequence.fromMapAndKeysArray(new HashMap<String, Class>(),
      new String[]{"int", "long", "float", "boolean", "void", "string", DATE_TYPE, PERIOD_TYPE, "blob",
          DATE_TIME_TYPE, TEXT_TYPE}).
      withValues(new Class[]{Integer.class, Long.class, Float.class, Boolean.class, Void.class, String.class,
          Long.class, Period.class, InputStream.class, Long.class, String.class});

  /**
   * Maps custom-field type labels to primitive names; readOnly and text both map to string.
   */
  private static Map<String, String> SIMPLE_CF_TYPES = MapSequence.fromMapAndKeysArray(new HashMap<String, String>(),
      new String[]{"integer", "float", "date", "date and time", "period", "readOnly", "text"}).
      withValues(new String[]{INT_TYPE, FLOAT_TYPE, DATE_TYPE, DATE_TIME_TYPE, PERIOD_TYPE, STRING_TYPE, STRING_TYPE});

  @SuppressWarnings("UnusedDeclaration")
  public YPrimitiveType() {
    // default constructor needed by JAXB
  }

  public YPrimitiveType(String name) {
    super(name);
  }

  /**
   * Returns null for a name missing from the table, as Map.get does.
   */
  public Class getTypeClass() {
    return getPrimitiveTypeClass(super.getName());
  }

  public static Class getPrimitiveTypeClass(String name) {
    return TYPES.get(name);
  }

  /**
   * Primitive names and unknown names pass through unchanged, and labels are translated. "int"
   * stays "int", "integer" becomes "int", "date and time" becomes "dateTime" and "foo" stays
   * "foo".
   */
  public static String getPrimitiveTypeName(String name) {
    return TYPES.containsKey(name) ? name : SIMPLE_CF_TYPES.containsKey(name) ? SIMPLE_CF_TYPES.get(name) : name;
  }

  /**
   * A name present in both tables, such as float, appears once in the union.
   */
  public static Iterable<String> getPrimitiveTypes() {
    return SetSequence.fromSet(TYPES.keySet()).union(SetSequence.fromSet(SIMPLE_CF_TYPES.keySet()));
  }
}

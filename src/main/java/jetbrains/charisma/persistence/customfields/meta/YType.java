/*
 * Base of the metadata type hierarchy. The name attribute is its XML ID, so YTypeReference can
 * refer to a type by name, and equality rests on the name alone.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlSeeAlso({
    YClazz.class,
    YPrimitiveType.class,
    YJavaType.class
})
public class YType {
  @XmlAttribute
  @XmlID
  private String name;

  @SuppressWarnings("UnusedDeclaration")
  public YType() {
    // default constructor needed by JAXB
  }

  public YType(String name) {
    this.name = name;
  }

  // The base type accepts every other type.
  public boolean isCompatible(YType info) {
    return true;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public boolean equals(Object that) {
    // Uses instanceof rather than a class check, so any two YType instances with equal names, of
    // whatever subclass, are equal.
    if (!(that instanceof YType)) return false;
    return nullSafeEquals(name, ((YType) that).name);
  }

  @Override
  public int hashCode() {
    // Requires a non-null name.
    return name.hashCode();
  }

  private static boolean nullSafeEquals(final Object first, final Object second) {
    return first != null ? first.equals(second) : first == second;
  }
}

/*
 * A named group entry, read and written by JAXB as an element of type group that carries only a
 * name attribute. The no-argument constructor serves unmarshalling and leaves the name null.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings({"UnusedDeclaration", "NullableProblems", "InstanceVariableMayNotBeInitialized"})
@XmlType(name = "group")
@XmlAccessorType(value = XmlAccessType.FIELD)
public class YGroup {

  @XmlAttribute
  private String name;

  @SuppressWarnings("UnusedDeclaration")
  public YGroup() {
  }

  public YGroup(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

}

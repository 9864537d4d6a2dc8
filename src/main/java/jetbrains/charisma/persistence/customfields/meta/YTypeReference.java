/*
 * Points at a YType together with a cardinality. In XML the type is written as the referenced
 * type's name through @XmlIDREF. When the XML is read, it is resolved back to the YType with that
 * @XmlID.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(value = XmlAccessType.FIELD)
public class YTypeReference {

  @XmlAttribute
  @XmlIDREF
  private YType type;

  @XmlElement
  private YCardinality cardinality;

  /**
   * Has no annotation, so under field access JAXB binds it like the other fields. Only the String
   * and copy constructors set it.
   */
  private String myTypeName;

  @SuppressWarnings("UnusedDeclaration")
  public YTypeReference() {
  }

  public YTypeReference(String typeName) {
    setTypeName(typeName);
  }

  /**
   * Leaves myTypeName null.
   */
  public YTypeReference(YType type, YCardinality cardinality) {
    this.type = type;
    this.cardinality = cardinality;
  }

  /**
   * Shares the source's type and cardinality objects instead of copying them.
   */
  public YTypeReference(YTypeReference that) {
    setTypeName(that.getTypeName());
    type = that.type;
    cardinality = that.cardinality;
  }

  public YType getType() {
    return type;
  }

  /**
   * The current type is passed to YClazz.checkAlreadySet first; setCardinality has no such call.
   */
  public void setType(YType type) {
    YClazz.checkAlreadySet(this.type);
    this.type = type;
  }

  public YCardinality getCardinality() {
    return cardinality;
  }

  public void setCardinality(YCardinality cardinality) {
    this.cardinality = cardinality;
  }

  /**
   * Returns the type name this reference was created with.
   */
  public String getTypeName() {
    return myTypeName;
  }

  private void setTypeName(String value) {
    myTypeName = value;
  }
}

/*
 * Describes a named, typed method parameter. Name and type reference are XML elements, while
 * description and the optional flag are transient.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "methodParameter")
@XmlAccessorType(value = XmlAccessType.FIELD)
public class YMethodParameter {

  @XmlElement
  @SuppressWarnings({"FieldCanBeLocal", "RedundantFieldInitialization", "UnusedDeclaration"})
  private String name;

  @XmlElement
  @SuppressWarnings({"FieldCanBeLocal", "RedundantFieldInitialization", "UnusedDeclaration"})
  private YTypeReference typeReference;

  @XmlTransient
  private String description;

  /**
   * Transient, so an unmarshalled parameter reads as not optional until setOptional is called.
   */
  @XmlTransient
  private boolean optional;

  @SuppressWarnings("UnusedDeclaration")
  public YMethodParameter() {
  }

  /**
   * Deep copy constructor.
   */
  public YMethodParameter(YMethodParameter that) {
    // Requires that.typeReference to be non-null. The new reference still points at the same YType
    // and cardinality objects.
    this.name = that.name;
    // Deep copy
    this.typeReference = new YTypeReference(that.typeReference);
    this.setDescription(that.getDescription());
    this.setOptional(that.isOptional());
  }

  public YMethodParameter(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public YTypeReference getTypeReference() {
    return typeReference;
  }

  /**
   * The current value is passed to YClazz.checkAlreadySet before the new reference is stored.
   */
  public void setTypeReference(YTypeReference typeReference) {
    YClazz.checkAlreadySet(this.typeReference);
    this.typeReference = typeReference;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isOptional() {
    return optional;
  }

  public void setOptional(boolean optional) {
    this.optional = optional;
  }

}

/*
 * Describes a field member of the metadata model. It is a typed member, bound by JAXB as the XML
 * type Field, that adds a type reference, a read-only flag and a database name that is not
 * serialized to what YMember holds. The copy constructor gives the copy its own YTypeReference,
 * while the referenced YType stays shared.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@SuppressWarnings({"InstanceVariableMayNotBeInitialized", "MisspelledVariableName"})
@XmlType(name = "Field")
@XmlAccessorType(value = XmlAccessType.FIELD)
public class YField extends YMember {

  @XmlElement
  private YTypeReference typeRef;
  // Boxed with a false default, so an instance built by JAXB without this attribute still reads as
  // not read-only.
  @XmlAttribute
  private Boolean readOnly = false;
  @XmlTransient
  private String dbName;

  @SuppressWarnings("UnusedDeclaration")
  public YField() {
  }

  public YField(String name, String domain, String description, boolean ignoreInJs, boolean ignoreInXml) {
    this(name, domain);
    setDescription(description);
    setIgnoreInJs(ignoreInJs);
    setIgnoreInXml(ignoreInXml);
  }

  public YField(String name, String domain) {
    super(name, domain);
  }

  public YField(String name, String domain, Object ktBackingField, Object ktReceiver) {
    super(name, domain, ktBackingField, ktReceiver);
  }

  // Requires that.typeRef to be set, since getTypeRef() is dereferenced. Name, description and
  // flags come from the YMember copy constructor.
  public YField(YField that, String domain) {
    super(that, domain);
    readOnly = that.readOnly;
    dbName = that.dbName;

    // deep copy
    YTypeReference tr = new YTypeReference(that.getTypeRef());
    tr.setType(that.getTypeRef().getType());
    setTypeRef(tr);
  }

  // Throws a NullPointerException while no type reference has been set.
  public YType getType() {
    return typeRef.getType();
  }

  public YTypeReference getTypeRef() {
    return typeRef;
  }

  // The current value is passed to YClazz.checkAlreadySet before the new reference is stored.
  public void setTypeRef(YTypeReference typeRef) {
    YClazz.checkAlreadySet(this.typeRef);
    this.typeRef = typeRef;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  // Once the flag is true, every further call throws. While it is false it may be set any number
  // of times: false, then false, then true works, but true followed by anything throws.
  public void setReadOnly(boolean readOnly) {
    if(this.readOnly) {
      throw new IllegalStateException("Can call this setter only once");
    }
    this.readOnly = readOnly;
  }

  public String getDbName() {
    return dbName;
  }

  public void setDbName(String dbName) {
    YClazz.checkAlreadySet(this.dbName);
    this.dbName = dbName;
  }

}

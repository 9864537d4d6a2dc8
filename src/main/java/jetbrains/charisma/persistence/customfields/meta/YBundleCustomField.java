/*
 * Custom field bound to a YBundle. The bundle is written as an attribute holding the bundle's XML
 * ID, its name, and is resolved back to the object when read.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "BundleCustomField")
@XmlAccessorType(XmlAccessType.FIELD)
public class YBundleCustomField extends YCustomField {
  @XmlIDREF
  @XmlAttribute
  private YBundle bundle;

  @SuppressWarnings({"UnusedDeclaration"})
  public YBundleCustomField() { //for xml
  }

  /**
   * id and localizedName are passed to YCustomField, whose equals compares only id.
   */
  public YBundleCustomField(String name, String localizedName, YBundle bundle, String domain, String id) {
    super(name, localizedName, domain, id);
    this.bundle = bundle;
  }


  public YBundle getBundle() {
    return bundle;
  }
}

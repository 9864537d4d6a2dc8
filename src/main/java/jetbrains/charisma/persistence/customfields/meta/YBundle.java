/*
 * Named bundle of string values, serialized as a values wrapper of value elements plus a restPath
 * attribute.
 */
package jetbrains.charisma.persistence.customfields.meta;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class YBundle {
  @XmlElement(name = "value")
  @XmlElementWrapper
  private List<String> values;
  /**
   * The name is the XML ID, which lets YBundleCustomField refer to this bundle by name instead of
   * embedding it.
   */
  @XmlID
  private String name;

  @XmlAttribute(name = "restPath")
  private String bundleTypeRestPath;

  @SuppressWarnings({"UnusedDeclaration"})
  public YBundle() { //for xml
  }

  /**
   * Values stay null until setValues is called.
   */
  public YBundle(String name, String bundleTypeRestPath) {
    this.name = name;
    this.bundleTypeRestPath = bundleTypeRestPath;
  }

  public List<String> getValues() {
    return values;
  }

  public void setValues(List<String> values) {
    this.values = values;
  }

  public String getName() {
    return name;
  }

  public String getBundleTypeRestPath() {
    return bundleTypeRestPath;
  }
}

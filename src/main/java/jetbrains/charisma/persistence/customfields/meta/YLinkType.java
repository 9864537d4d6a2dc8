/*
 * Describes a link type by its name and the labels for its outward and inward directions, written
 * as an XML element of type LinkType.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LinkType")
@XmlAccessorType(value = XmlAccessType.FIELD)
public class YLinkType {

  @XmlAttribute
  private String name;

  @XmlAttribute
  private String outward;

  @XmlAttribute
  private String inward;

  /**
   * The localized labels are transient, so they exist only on instances built with the
   * five-argument constructor. An unmarshalled link type returns null for both.
   */
  @XmlTransient
  private String localizedOutward;

  @XmlTransient
  private String localizedInward;

  @SuppressWarnings("UnusedDeclaration")
  public YLinkType() {

  }

  public YLinkType(String name, String outward, String inward, String localizedOutward, String localizedInward) {
    this.name = name;
    this.outward = outward;
    this.inward = inward;
    this.localizedOutward = localizedOutward;
    this.localizedInward = localizedInward;
  }

  public String getName() {
    return name;
  }

  public String getOutward() {
    return outward;
  }

  public String getInward() {
    return inward;
  }

  public String getLocalizedOutward() {
    return localizedOutward;
  }

  public String getLocalizedInward() {
    return localizedInward;
  }

}

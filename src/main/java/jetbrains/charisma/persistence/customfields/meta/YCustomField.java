/*
 * Field with a localized display name and an id; neither is written to XML.
 */
package jetbrains.charisma.persistence.customfields.meta;

import java.util.Objects;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CustomField")
@XmlAccessorType(XmlAccessType.FIELD)
public class YCustomField extends YField {
  @XmlTransient
  private String localizedName;
  @XmlTransient
  private String id;

  @SuppressWarnings({"UnusedDeclaration"})
  public YCustomField() { //for xml
  }

  public YCustomField(String name, String localizedName, String domain, String id) {
    super(name, domain);
    this.localizedName = localizedName;
    this.id = id;
  }

  public String getLocalizedName() {
    return localizedName;
  }

  public String getId() {
    return id;
  }

  /**
   * Identity is the id alone and requires the exact same class, so a YBundleCustomField never
   * equals a plain YCustomField even with the same id; two null ids compare equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    YCustomField field = (YCustomField) o;

    return Objects.equals(this.id, field.id);
  }
}

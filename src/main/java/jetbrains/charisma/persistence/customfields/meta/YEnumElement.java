/*
 * Enum constant modelled as a field in the "WORKFLOW" domain. The main constructor marks it
 * read-only and leaves it out of XML output.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class YEnumElement extends YField {

  public YEnumElement(String name, Object ktBackingField, Object ktReceiver) {
    super(name, "WORKFLOW", ktBackingField, ktReceiver);
    this.setIgnoreInXml(true);
    this.setReadOnly(true);
  }

  /**
   * Copy constructor that passes the source element and a new domain to YField.
   */
  public YEnumElement(YEnumElement that, String newDomain) {
    super(that, newDomain);
  }

}

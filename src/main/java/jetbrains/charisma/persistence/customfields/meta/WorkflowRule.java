/*
 * JAXB-bound holder of a workflow rule's name, which maps straight from the field to an XML
 * attribute.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "rule")
@XmlAccessorType(XmlAccessType.FIELD)
public class WorkflowRule {
  @XmlAttribute
  private String name;

  /**
   * Needed by JAXB to unmarshal; name stays null without the attribute.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public WorkflowRule() {
  }

  public WorkflowRule(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}

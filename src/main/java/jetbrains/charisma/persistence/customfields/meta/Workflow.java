/*
 * JAXB-mapped workflow record: name, read-only flag, update time and author are written as
 * attributes of a workflow element, and rules as rule elements inside a wrapper. The four scalar
 * values are fixed by the constructor, and only the rule list can be replaced afterwards.
 */
package jetbrains.charisma.persistence.customfields.meta;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "workflow")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class Workflow {
  @XmlAttribute
  private String name;
  @XmlAttribute
  private boolean readOnly;
  @XmlAttribute
  private Long updated;
  @XmlAttribute
  private String updatedBy;
  @XmlElement(name = "rule")
  @XmlElementWrapper
  private List<WorkflowRule> rules;

  /**
   * JAXB needs this constructor to create the object before filling its fields.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public Workflow() {
  }

  /**
   * Passing null for isReadOnly throws NullPointerException, because it is unboxed into the
   * primitive field; rules stay null until setRules.
   */
  public Workflow(String name, Boolean isReadOnly, Long updated, String updatedBy) {
    this.name = name;
    this.readOnly = isReadOnly;
    this.updated = updated;
    this.updatedBy = updatedBy;
  }

  public String getName() {
    return name;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public Long getUpdated() {
    return updated;
  }

  public String getUpdatedBy() {
    return updatedBy;
  }

  public List<WorkflowRule> getRules() {
    return rules;
  }

  public void setRules(List<WorkflowRule> rules) {
    this.rules = rules;
  }

}

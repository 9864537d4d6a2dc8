/*
 * Root XML wrapper for a list of Workflow entries, with a lookup by name over that list.
 */
package jetbrains.charisma.persistence.customfields.meta;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import jetbrains.mps.internal.collections.runtime.IWhereFilter;
import jetbrains.mps.internal.collections.runtime.ListSequence;

@XmlRootElement(name = "workflows")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class Workflows {

  @XmlElement(name = "workflow")
  @XmlElementWrapper
  private List<Workflow> workflows;

  /**
   * No-argument constructor for JAXB; it leaves the list null, which getWorkflow tolerates.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public Workflows() {
  }

  public Workflows(List<Workflow> workflows) {
    this.workflows = workflows;
  }

  public List<Workflow> getWorkflows() {
    return this.workflows;
  }

  /**
   * Returns null when no list has been set. Otherwise it scans in list order and returns the first
   * workflow whose name equals the given one, so duplicate names resolve to the earliest entry.
   */
  public Workflow getWorkflow(final String name) {
    if (workflows == null) {
      return null;
    }
    return ListSequence.fromList(workflows).findFirst(new IWhereFilter<Workflow>() {
      public boolean accept(Workflow it) {
        return equalsWorkflowName(it.getName(), name);
      }
    });
  }

    /**
     * Null-safe equality where two nulls match, so a null name finds a workflow that has no name.
     */
    private static boolean equalsWorkflowName(Object o1, Object o2) {
        return (o1 != null ? o1.equals(o2) : o1 == o2);
    }

}

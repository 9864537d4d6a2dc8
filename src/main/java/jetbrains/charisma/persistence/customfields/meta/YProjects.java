/*
 * Root XML element instance, which gathers bundles, types, projects, field prototypes and groups
 * into one document. Types listed here carry @XmlID names, so type references elsewhere in the
 * document can point to them by name.
 */
package jetbrains.charisma.persistence.customfields.meta;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "instance")
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType
public class YProjects {

  @XmlElement(name = "bundle")
  private List<YBundle> bundles;

  @XmlElement(name = "type")
  private List<YType> types;

  @XmlElement(name = "project")
  private List<YProject> projects;

  /**
   * The field prototypes use the same YProject shape as a project, under the element name
   * fieldPrototypes.
   */
  @XmlElement(name = "fieldPrototypes")
  private YProject projectDefaults;

  @XmlElement(name = "group")
  private List<YGroup> groups;

  @SuppressWarnings("UnusedDeclaration")
  public YProjects() {
  }

  /**
   * Stores the given lists and objects without copying them.
   */
  public YProjects(List<YBundle> bundles, List<YType> types, List<YProject> projects, YProject projectDefaults, List<YGroup> groups) {
    this.bundles = bundles;
    this.types = types;
    this.projects = projects;
    this.projectDefaults = projectDefaults;
    this.groups = groups;
  }

  public List<YBundle> getBundles() {
    return bundles;
  }

  public List<YType> getTypes() {
    return types;
  }

  public List<YProject> getProjects() {
    return projects;
  }

  public YProject getProjectDefaults() {
    return projectDefaults;
  }

  public List<YGroup> getGroups() {
    return groups;
  }

}

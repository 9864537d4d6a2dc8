/*
 * Root XML element project, holding a project name, its custom fields as repeated field elements
 * and its link types as repeated link elements.
 */
package jetbrains.charisma.persistence.customfields.meta;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "project")
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType
public class YProject {

  @XmlAttribute
  private String name;

  @XmlElement(name = "field")
  private List<YCustomField> fields;

  @XmlElement(name = "link")
  private List<YLinkType> links;

  @SuppressWarnings("UnusedDeclaration")
  public YProject() {
  }

  /**
   * The lists are stored as passed, without copying, and the getters return those same instances.
   */
  public YProject(String name, List<YCustomField> fields, List<YLinkType> links) {
    this.name = name;
    this.fields = fields;
    this.links = links;
  }

  public String getName() {
    return name;
  }

  public List<YCustomField> getFields() {
    return fields;
  }

  public List<YLinkType> getLinks() {
    return links;
  }

}

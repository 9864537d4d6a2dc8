/*
 * Base class for the named members of the metadata model. It holds a name, a domain, documentation
 * text, flags for leaving the member out of JS and XML output, and opaque backing objects. Only
 * the name is written to XML; every other field is transient, and @XmlSeeAlso makes JAXB aware of
 * the listed subclasses. Equality and hashing rest on the runtime class and the name alone.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.StringUtils;

@XmlTransient
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlSeeAlso({YMethod.class, YField.class, YCustomField.class, YBundleCustomField.class})
@SuppressWarnings("NullableProblems")
public class YMember {

  @XmlAttribute
  private String name;

  @XmlTransient
  private String domain;

  @XmlTransient
  private String description;

  @XmlTransient
  private boolean ignoreInJs;

  @XmlTransient
  private boolean ignoreInXml;

  @XmlTransient
  private String since;

  // Untyped holders that the copy constructor copies by reference and that are exposed only
  // through getters.
  @XmlTransient
  protected Object ktBackingElement; // backing field or function

  @XmlTransient
  protected Object ktReceiver;

  // JAXB creates members through this constructor, and domain is not serialized, so every
  // unmarshalled member ends up with domain WORKFLOW.
  @SuppressWarnings("UnusedDeclaration")
  public YMember() {
    domain = "WORKFLOW";
  }

  public YMember(String name, String domain) {
    this.name = name;
    this.domain = domain;
  }

  public YMember(String name, String domain, Object ktBackingElement, Object ktReceiver) {
    this(name, domain);
    this.ktBackingElement = ktBackingElement;
    this.ktReceiver = ktReceiver;
  }

  // A null domain keeps the source's domain. Copying a member of domain A with null yields domain
  // A; copying it with "B" yields B.
  public YMember(YMember that, String domain) {
    name = that.name;
    this.domain = domain != null ? domain : that.domain;
    ignoreInXml = that.ignoreInXml;
    ignoreInJs = that.ignoreInJs;
    ktBackingElement = that.ktBackingElement;
    ktReceiver = that.ktReceiver;
    description = that.description;
    since = that.since;
  }

  public String getName() {
    return name;
  }

  // StringUtils.capitalize upper-cases only the first character and returns null for a null name,
  // so "summary" becomes "Summary".
  public String getCapitalizedName() {
    return StringUtils.capitalize(getName());
  }

  public String getDomain() {
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isIgnoreInJs() {
    return ignoreInJs;
  }

  public void setIgnoreInJs(boolean ignoreInJs) {
    this.ignoreInJs = ignoreInJs;
  }

  public boolean isIgnoreInXml() {
    return ignoreInXml;
  }

  public void setIgnoreInXml(boolean ignoreInXml) {
    this.ignoreInXml = ignoreInXml;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    YMember that = (YMember) o;
    if (name != null ? !name.equals(that.name) : that.name != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Works out to the name's hash code, or 0 for a null name, which matches equals.
    int result = 0;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return name + "[" + domain + ", ignoreInXml: " + ignoreInXml + ", ignoreInJs: " + ignoreInJs + "]";
  }

  public String getSince() {
    return since;
  }

  public void setSince(String since) {
    this.since = since;
  }

  public Object getKtBackingElement() {
    return ktBackingElement;
  }

  public Object getKtReceiver() {
    return ktReceiver;
  }
}

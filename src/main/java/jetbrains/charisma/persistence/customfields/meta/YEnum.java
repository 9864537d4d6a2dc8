/*
 * Enum modelled as a YClazz built from a name only; JAXB does not map it as a type.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class YEnum extends YClazz {

  public YEnum(String name) {
    super(name);
  }
}

/*
 * A primitive type whose runtime class comes from loading a fully qualified class name rather than
 * from the built-in table.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class YJavaType extends YPrimitiveType {

  @SuppressWarnings("UnusedDeclaration")
  public YJavaType() {
  }

  public YJavaType(String name, String fqn) {
    super(name);
    this.fqn = fqn;
  }

  /**
   * A missing class surfaces as an unchecked RuntimeException that wraps the
   * ClassNotFoundException.
   */
  @Override
  public Class getTypeClass() {
    try {
      return Class.forName(fqn);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  private String fqn;

}

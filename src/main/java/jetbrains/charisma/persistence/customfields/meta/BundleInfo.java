/*
 * Annotation type naming a project and a bundle; both must be given, since neither declares a
 * default.
 */
package jetbrains.charisma.persistence.customfields.meta;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public @interface BundleInfo {
  String project();

  String bundle();
}

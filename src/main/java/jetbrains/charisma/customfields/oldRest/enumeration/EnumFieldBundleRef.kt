/*
 * Writes an enum-fields bundle as an XML enumFieldBundle reference and leaves all content to the
 * parent reference class; the no-argument constructor passes null for JAXB.
 */
package jetbrains.charisma.customfields.oldRest.enumeration

import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleElementRef
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle

@XmlRootElement(name = "enumFieldBundle")
@XmlType(name = "EnumFieldBundleRef")
class EnumFieldBundleRef : BundleElementRef {
    constructor() : this(null)
    constructor(bundle: XdEnumFieldsBundle?) : super(bundle)
}

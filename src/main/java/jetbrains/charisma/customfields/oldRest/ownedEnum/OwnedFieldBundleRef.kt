/*
 * Reference form of an owned-field bundle. It shares the root element name ownedFieldBundle with
 * OwnedFieldBundleBean, but it has its own XML type name and adds nothing to BundleElementRef.
 */
package jetbrains.charisma.customfields.oldRest.ownedEnum

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleElementRef
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle

@XmlRootElement(name = "ownedFieldBundle")
@XmlType(name = "OwnedFieldBundleRef")
@XmlAccessorType(XmlAccessType.FIELD)
class OwnedFieldBundleRef(bundle: XdOwnedFieldBundle? = null) : BundleElementRef(bundle)

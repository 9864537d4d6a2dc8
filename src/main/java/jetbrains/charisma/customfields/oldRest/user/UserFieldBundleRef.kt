/*
 * Gives a users bundle a JAXB reference form with root element userFieldBundle. It declares no
 * members, so its content comes from BundleElementRef and the bundle passed in.
 */
package jetbrains.charisma.customfields.oldRest.user

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleElementRef
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle

@XmlRootElement(name = "userFieldBundle")
@XmlType(name = "UserFieldBundleRef")
@XmlAccessorType(XmlAccessType.FIELD)
class UserFieldBundleRef(bundle: XdUsersBundle? = null) : BundleElementRef(bundle) {
}

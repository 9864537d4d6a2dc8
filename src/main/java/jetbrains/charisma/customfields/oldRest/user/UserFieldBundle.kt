/*
 * Builds the XML view of a users bundle. A flag chosen at construction picks its shape: either one
 * flat list of users, or the bundle's groups and its individually added users listed separately.
 */
package jetbrains.charisma.customfields.oldRest.user

import javax.xml.bind.annotation.XmlAccessType
import javax.xml.bind.annotation.XmlAccessorType
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.customfields.oldRest.BundleBean
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.smartadmin.rest.UserGroupRef
import jetbrains.charisma.smartadmin.rest.UserRef

import kotlinx.dnq.query.asSequence

@XmlRootElement(name = "userBundle")
@XmlType(name = "UserFieldBundle")
@XmlAccessorType(XmlAccessType.FIELD)
class UserFieldBundle(bundle: XdUsersBundle? = null, plainUserList: Boolean = false) : BundleBean(bundle) {
    @XmlElement(name = "userGroup")
    var userGroup: List<UserGroupRef>? = null

    @XmlElement(name = "user")
    var user: List<UserRef>? = null

    /**
     * With a null bundle, both lists stay null, and JAXB then writes no user or userGroup elements
     * at all.
     */
    init {
        if (plainUserList) {
            userGroup = null;
            // allUsers is read here instead of individuals, so the flat form lists users only and
            // has no separate group entries.
            user = bundle?.allUsers?.asSequence()?.map { u -> UserRef(u.entity) }?.toList()
        } else {
            userGroup = bundle?.groups?.asSequence()?.map { ug -> UserGroupRef(ug.entity) }?.toList()
            user = bundle?.individuals?.asSequence()?.map { u -> UserRef(u.entity) }?.toList()
        }
    }
}

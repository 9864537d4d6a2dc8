/*
 * Reassigns or clears the owner of owned-field values when users are merged or deleted.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class OwnedFieldUserMergeHandler : UserMergeHandler {

    override fun userMerged(from: XdUser, into: XdUser) {
        // When the merge target is a guest, affected values lose their owner rather than passing
        // to the guest.
        val updateOwner = !into.isGuest
        XdOwnedField.query(XdOwnedField::owner eq from).asSequence().forEach {
            it.owner = if (updateOwner) into else null
        }
    }

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        // The successor is ignored; deletion always leaves the owner empty.
        XdOwnedField.query(XdOwnedField::owner eq deleted).asSequence().forEach { it.owner = null }
    }

    override val priority: Int
        get() = 10000
}

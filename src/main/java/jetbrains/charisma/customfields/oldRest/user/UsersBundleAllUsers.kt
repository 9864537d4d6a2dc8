package jetbrains.charisma.customfields.oldRest.user

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.youtrack.persistent.XdUser

import kotlinx.dnq.query.XdQuery

// the users of the bundle: its individuals and the members of its groups
val XdUsersBundle.allUsers: XdQuery<XdUser>
    get() = users

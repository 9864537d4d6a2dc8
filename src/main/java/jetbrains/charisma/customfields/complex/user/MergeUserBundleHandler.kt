package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle

/** Moves what refers to the users bundle [from] over to [to] when [from] is merged into [to]. */
interface MergeUserBundleHandler {

    fun handleBundleMerge(from: XdUsersBundle, to: XdUsersBundle)
}

package jetbrains.charisma.customfields.complex.user

/** The property [UserBundle.groups] that [UserBundle.updateFrom] copies from the client. */
internal val UserBundleUpdateFromClosure3 = UserBundle::groups

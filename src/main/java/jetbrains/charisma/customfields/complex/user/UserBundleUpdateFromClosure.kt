package jetbrains.charisma.customfields.complex.user

/** The property [UserBundle.individuals] that [UserBundle.updateFrom] copies from the client. */
internal val UserBundleUpdateFromClosure = UserBundle::individuals

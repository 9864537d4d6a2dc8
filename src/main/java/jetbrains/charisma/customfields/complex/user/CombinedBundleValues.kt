package jetbrains.charisma.customfields.complex.user

/** The property [UserBundle.values] (individuals and groups), named by its read-only delegate. */
internal val CombinedBundleValues = UserBundle::values

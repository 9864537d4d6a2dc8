package jetbrains.charisma.customfields.complex.user

/** The property [UserBundle.aggregatedUsers], named by its read-only delegate. */
internal val AggregatedUserBundleValues = UserBundle::aggregatedUsers

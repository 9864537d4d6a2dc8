package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle

/**
 * The service behind the bean "bundleFieldIntegrityService": keeps the denormalized users of a users bundle
 * (its individuals plus the members of its groups) up to date. Java callers fetch the same bean as [UsersIntegrityService].
 */
interface BundleFieldIntegrityService : UsersIntegrityService {

    fun denormalizeUsers(bundle: XdUsersBundle) = denormalizeUsers(bundle.entity)
}

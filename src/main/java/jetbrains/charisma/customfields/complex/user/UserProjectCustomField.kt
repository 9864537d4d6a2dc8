/*
 * Exposes the project-level settings of a user field over REST, storing them in the persistent
 * project field. The bundle is reached through a bundle sub-resource with a no-op security filter.
 * Default values map to the persistent "defaultUsers" link. Changing the bundle goes through
 * updateBundle, which moves the field only when the move is allowed.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.BundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.pojo.FieldException
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.find

import kotlinx.dnq.toXd

@RestPublic
open class UserProjectCustomField : BundleProjectCustomField<UserBundle, User>() {
    override val xdEntity: XdUserProjectCustomField by entityDelegate()

    override var bundle: UserBundle? by directed<UserBundle>(UserBundle::class)
            .resource(getProjectFieldBundleSubResource<UserProjectCustomField, UserBundle>() as ResourceFactory)
            .filter(noopSecurityFilter<UserBundle>())

    /**
     * This is the same defaultUsers link that the multi-to-single converter cuts down to one user.
     */
    override var defaultValues: Collection<User> by directed_many<User>(User::class)
            .by("defaultUsers")

    /**
     * First finds the requested bundle in the store, then compares the stored entities, not the
     * REST objects. Choosing the current bundle again changes nothing. A different bundle is moved
     * to and flushed at once if canMoveToBundle allows it. Otherwise a FieldException is raised
     * against the "bundle" field.
     */
    override fun updateBundle(bundle: Bundle): Unit = with(xdEntity) {
        val transientBundle = bundle.find<Bundle>().entity.toXd<XdUsersBundle>()

        if (transientBundle.entity != this@UserProjectCustomField.bundle?.entity) {
            if (canMoveToBundle(transientBundle)) {
                moveToBundle(transientBundle)
                flush()
            } else {
                throw FieldException("bundle", UserProjectCustomField::class.java, "cannot-move-to-selected-bundle",
                        Localization.cantMoveToBundle())
            }
        }
    }
}

/*
 * REST-exposed defaults for a user custom field: a set of default users and the bundle they are
 * drawn from, both delegated to a backing database entity reached through xdEntity. The bundle
 * link is also reachable as a sub-resource whose handler comes from the companion factory.
 * updateFrom merges an incoming entity by choosing between a bundle-only path and a general copy
 * of links.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.find

@RestPublic
open class UserCustomFieldDefaults: CustomFieldDefaults() {
    var defaultValues: MutableCollection<User> by directed_many(User::class)

    override val xdEntity by entityDelegate<XdUserCustomFieldDefaults>()

    var bundle: UserBundle? by directed(UserBundle::class)
            .resource(userBundleSubResource)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // A bundle sent without default values goes through updateBundle; find may return null, in
        // which case null is passed.
        if (that.provides(UserCustomFieldDefaults::bundle) && !that.provides(UserCustomFieldDefaults::defaultValues)) {
            xdEntity.updateBundle((that as UserCustomFieldDefaults).bundle?.find()?.xdEntity)
        } else {
            applyLink(that, UserCustomFieldDefaults::bundle)
            applyCollection(that, UserCustomFieldDefaults::defaultValues) { it.defaultValues.map { it.find() } }
        }
    }

    /**
     * Resets the inherited fields first, then empties the default users and unlinks the bundle.
     */
    override fun clear() {
        super.clear()
        defaultValues.clear()
        bundle = null
    }

    companion object {
        val userBundleSubResource: ChildLinkResourceFactory<UserCustomFieldDefaults, UserBundle>
            get() = UserCustomFieldDefaultsCompanionGetUserBundleSubResourceClosure()
    }
}

/*
 * Overrides the child-link factory for the users bundle of user field defaults, so that each
 * request gets a resource bound to those defaults, the bundle property and its metadata.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory

import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

/** Serves [UserCustomFieldDefaults.bundle] as a link whose setting moves the defaults to the users bundle given. */
class UserCustomFieldDefaultsCompanionGetUserBundleSubResourceClosure internal constructor() :
        ChildLinkResourceFactory<UserCustomFieldDefaults, UserBundle>(UserCustomFieldDefaults::bundle) {

    @Suppress("UNCHECKED_CAST")
    override fun getSubResource(parent: Any, property: KProperty1<*, *>, meta: MetaData<*, *>?): Any {
        val defaults = parent as UserCustomFieldDefaults
        // These casts hold for the property the constructor names; any other parent type fails
        // with ClassCastException.
        val bundleProperty = property as KMutableProperty1<UserCustomFieldDefaults, UserBundle?>
        return UserCustomFieldDefaultsCompanionGetUserBundleSubResourceGetSubResourceForEntityClosure1x1(
                bundleProperty, defaults, meta, defaults, bundleProperty, meta)
    }
}

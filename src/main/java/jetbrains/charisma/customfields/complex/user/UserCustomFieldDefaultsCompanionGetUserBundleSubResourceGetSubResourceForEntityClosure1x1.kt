/*
 * Handles the bundle link of UserCustomFieldDefaults when it is read or set as a child
 * sub-resource. Lookup of stored bundles is delegated to XodusEntityFinder. Setting either clears
 * the link by reflection or resolves the given bundle and hands it to the parent's backing entity.
 */
package jetbrains.charisma.customfields.complex.user

import java.lang.reflect.InvocationTargetException

import javax.ws.rs.BadRequestException

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.resource.XodusEntityFinder

import kotlin.reflect.KMutableProperty1

class UserCustomFieldDefaultsCompanionGetUserBundleSubResourceGetSubResourceForEntityClosure1x1 internal constructor(
                          private val property: KMutableProperty1<UserCustomFieldDefaults, UserBundle?>,
                          override val parent: UserCustomFieldDefaults,
                          private val meta: MetaData<*, *>?,
                          entity: Entity,
                          childProperty: KMutableProperty1<UserCustomFieldDefaults, UserBundle?>,
                          childMeta: MetaData<*, *>?) : ChildLink<UserCustomFieldDefaults, UserBundle>(entity, childProperty, childMeta),
        DelegateBasedSubResourceGetter<UserBundle>,
        XodusEntityFinder<UserCustomFieldDefaults, UserBundle> {
    /**
     * The explicit super qualifier selects XodusEntityFinder's implementation among the inherited
     * ones.
     */
    override fun doFind(value: UserBundle): UserBundle? = super<XodusEntityFinder>.doFind(value)

    /**
     * A null value clears the link and returns null; any other value must match a stored bundle.
     */
    override fun doSet(value: UserBundle?): UserBundle? {
        if (value == null) {
            try {
                // The property is set through its reflective setter, which can wrap failures in
                // InvocationTargetException.
                property.set(parent, null)
            } catch (e: InvocationTargetException) {
                // rethrow the original cause instead of the reflection wrapper
                throw e.targetException
            }
            return null
        }
        // Resolves the submitted bundle to the stored entity, or null if there is no match.
        val bundle = find(value)
        if (bundle != null) {
            // The change goes through updateBundle rather than the property setter, the same route
            // as the bundle-only path in updateFrom.
            parent.xdEntity.updateBundle((bundle as UserBundle).xdEntity)
            return bundle
        }
        // A bundle that cannot be found is rejected with a JAX-RS 400 Bad Request.
        throw BadRequestException()
    }
}

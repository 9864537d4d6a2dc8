/*
 * Serves the bundles as a REST root sequence resource over the Xodus store, mapping XdBundle
 * entities to the Bundle REST type through the given type mapping and the default security filter.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource

class BundlesResource(typeMapping: TypeMapping) : XodusRootEntitySequenceResource<Bundle, XdBundle<*>>(gapStoreProvider, typeMapping, defaultSecurityFilter) {
    public override fun assertUpdateAccess() {
        // Updates pass if the logged-in user has either the application-wide admin update
        // permission or the project update permission.
        assertAccess(hasPermission(loggedInUser as Entity?, Permission.ADMIN_UPDATE_APP) || hasPermission(loggedInUser as Entity?, Permission.UPDATE_PROJECT))
    }
}

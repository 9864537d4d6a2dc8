// Stand-in for the host's old REST API (jetbrains.youtrack.api.oldRest): the bean of a bundle field value.
package jetbrains.youtrack.api.oldRest

import jetbrains.exodus.entitystore.Entity

interface OldRestBundleService {
    fun newFieldBean(field: Entity?): Any?
}

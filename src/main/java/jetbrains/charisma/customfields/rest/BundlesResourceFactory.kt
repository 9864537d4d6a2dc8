package jetbrains.charisma.customfields.rest

import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import kotlin.reflect.KProperty1

/**
 * Serves admin/customFieldSettings/bundles: the sub-resource bundles/{path} is the resource of the bundle plug-in
 * with that path. Registers the REST class of each plug-in's bundle type, so bundles can be wrapped as [Bundle].
 */
@Component("bundlesResourceFactory")
class BundlesResourceFactory : ReadOnlyResourceFactory<CustomFieldSettings, Sequence<Bundle>> {
    var plugins: List<BundlesResourcePluginWithMapping> = emptyList()
        @Autowired(required = false)
        set(value) {
            field = value
            value.forEach { XodusDatabase.register(it.bundleMapping.first.entityType, it.bundleMapping.second) }
        }

    /** The bundles of every kind the user can see. */
    fun getAll(): Sequence<Bundle> = plugins.asSequence().flatMap { plugin ->
        (plugin.doGetResource() as? XodusRootEntitySequenceResource<*, *>)?.filterAll()?.filterIsInstance<Bundle>()
                ?: emptySequence()
    }

    override fun getSubResourceForEntity(parent: CustomFieldSettings,
                                         property: KProperty1<CustomFieldSettings, Sequence<Bundle>>,
                                         filter: ((CustomFieldSettings, Any) -> Boolean)?): Any = BundlesByPath()

    inner class BundlesByPath {
        @Path("{path}")
        fun getSubResource(@PathParam("path") path: String): Any =
                plugins.firstOrNull { it.getPath() == path }?.doGetResource() ?: throw NotFoundException("No bundles $path")
    }
}

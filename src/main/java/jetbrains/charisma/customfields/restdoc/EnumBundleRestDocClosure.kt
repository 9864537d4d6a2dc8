/*
 * Registers REST documentation for enum bundles in a GapDocContainer. Calling the object adds
 * entity entries for EnumBundleElement and EnumBundle to the container's entities, then a root
 * resource for EnumBundle to its resources. That resource describes get-all, create, get, update
 * and delete operations.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundle
import jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapPropertyDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef
import kotlin.reflect.KProperty1

/**
 * The object is itself a function because it delegates to this lambda, so every call adds its
 * entries to the container again.
 */
internal object EnumBundleRestDocClosure : (GapDocContainer) -> Unit by {
    it.entities.add(GapEntityDocRef(EnumBundleElement::class).apply { doc(EnumBundleRestDocClosure1x1x1) })

    it.entities.add(GapEntityDocRef(EnumBundle::class).apply {
        doc(EnumBundleRestDocClosure1x2x1)
        (EnumBundleRestDocClosure1x2x2 as KProperty1<*, *>).let {
            // a property may be documented only once per entity
            check(properties.none { property -> property.property == it }) { "Property $it has already been declared." }
            properties.add(GapPropertyDocRef(type, it).apply { doc(EnumBundleRestDocClosure1x2x3x1) })
        }
    })

    val path = "admin/customFieldSettings/bundles/enum"

    it.resources.add(GapRootResourceDocRef(EnumBundle::class, EnumBundle::class, path).apply {
        doc { "This resource lets you work with set of values of the <code>enum</code> type." }
        val bundleIdDescription = "Database ID of the bundle."
        // Inside apply, it still refers to the container passed to the outer lambda.
        getAll(EnumBundleRestDocSpecialInlinedResourceLambda1x1(it))
        create(EnumBundleRestDocSpecialInlinedResourceLambda1x2(it))
        get(EnumBundleRestDocSpecialInlinedResourceLambda1x3(bundleIdDescription, it))
        update(EnumBundleRestDocSpecialInlinedResourceLambda1x4(bundleIdDescription, it))
        delete {
            permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
            pathSegment("id") { bundleIdDescription }
            doc { "Delete a specific set of values of the <code>enum</code> type." }
            sample {
                uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/enum/66-12" }
            }
        }
    })
}

/*
 * Documents updating one bundle value with project-permission rules, the id path segment and a
 * description.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * idDoc is given by the caller, so the text for the id segment can differ between instances.
 */
internal class BundleRestDocClosure1x5x4(
        private val idDoc: String
) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
        // The segment name id matches the code element cited in the description below.
        method.pathSegment("id", { idDoc })
        method.doc { "Update the value with the specific <code>id</code>." }
    }
}

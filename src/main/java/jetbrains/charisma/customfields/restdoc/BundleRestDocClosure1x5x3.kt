/*
 * Documents reading one bundle value by setting read-access permission text, the id path segment
 * and a description.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The caller supplies idDoc, and the lambda passed for the id segment returns it.
 */
internal class BundleRestDocClosure1x5x3(
        private val idDoc: String
) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions { "Requires read access to the bundle." }
        method.pathSegment("id", { idDoc })
        method.doc { "Read the specific value in the bundle." }
    }
}

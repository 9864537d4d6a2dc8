/*
 * Documents the endpoint that lists every value of a bundle. It sets a read-access permission note
 * and a description on the given method reference.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal object BundleRestDocClosure1x5x1 : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions { "Requires read access to the bundle." }
        method.doc { "Get the list of all values in the specific bundle." }
    }
}

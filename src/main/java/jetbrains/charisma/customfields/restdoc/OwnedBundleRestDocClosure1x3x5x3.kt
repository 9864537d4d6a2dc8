/*
 * Returns a fixed summary for updating one bundle of owned values; the builder argument is not
 * read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object OwnedBundleRestDocClosure1x3x5x3 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Update a specific bundle of owned values."
    }
}

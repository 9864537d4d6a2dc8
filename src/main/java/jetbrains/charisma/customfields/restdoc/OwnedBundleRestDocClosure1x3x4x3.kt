/*
 * Returns a fixed summary for fetching one bundle of owned values; the builder argument is
 * ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object OwnedBundleRestDocClosure1x3x4x3 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Get a specific bundle of owned values."
    }
}

/*
 * Returns a fixed summary for the operation that lists all bundles of owned values; the builder is
 * ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object OwnedBundleRestDocClosure1x3x2x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Get a list of all available bundles of owned values."
    }
}

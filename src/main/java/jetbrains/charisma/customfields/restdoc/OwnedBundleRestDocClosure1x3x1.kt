/*
 * Returns a fixed resource-level description for owned field bundles, whatever builder is passed
 * in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object OwnedBundleRestDocClosure1x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "This resource provides operations with owned field bundles."
    }
}

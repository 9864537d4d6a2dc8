/*
 * Returns a fixed text stating which permissions are required; the builder argument, though named
 * permissions, is never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object OwnedBundleRestDocClosure1x3x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder): String {
        return "Requires Update Project OR Low-level Admin Write permission."
    }
}

/*
 * Returns fixed permission text stating that read access to the bundle is required; the builder is
 * never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x2x3x2x4x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Requires read access to the bundle."
    }
}

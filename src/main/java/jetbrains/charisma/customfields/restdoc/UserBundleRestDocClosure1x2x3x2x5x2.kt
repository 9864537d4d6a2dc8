/*
 * Returns fixed text for the operation that adds an already existing group to the bundle; the
 * builder is never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x2x3x2x5x2 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Add an existing group to the bundle."
    }
}

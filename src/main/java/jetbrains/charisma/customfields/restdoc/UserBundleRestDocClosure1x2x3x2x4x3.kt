/*
 * Returns fixed text for the operation that fetches one specified group belonging to the user
 * bundle; the builder is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x2x3x2x4x3 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Get specified user group that belongs to the user bundle."
    }
}

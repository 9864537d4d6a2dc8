/*
 * Returns fixed text for the operation that lists all groups added to a given user bundle; the
 * builder is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x2x3x2x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Get the list of all groups that are added to specific user bundle."
    }
}

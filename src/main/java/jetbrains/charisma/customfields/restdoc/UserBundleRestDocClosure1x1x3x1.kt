/*
 * Returns fixed HTML-tagged text saying the updateable flag is true only when the current user may
 * update the bundle; the builder is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x1x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "If <code>true</code>, then the currently logged-in user can update this bundle. Otherwise, <code>false</code>."
    }
}

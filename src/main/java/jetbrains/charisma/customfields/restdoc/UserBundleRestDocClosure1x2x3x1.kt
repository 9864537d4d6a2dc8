/*
 * Returns a fixed one-sentence description of the bundle's groups member and never reads the
 * builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x2x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "User groups that belong to this bundle."
    }
}

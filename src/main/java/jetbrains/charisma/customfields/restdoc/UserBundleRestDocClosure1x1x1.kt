/*
 * Returns a fixed summary sentence for the bundle entity's REST documentation and never reads the
 * builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x1x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Represents a set of custom field values in YouTrack."
    }
}

/*
 * Returns a fixed description of project settings for enum fields; the builder argument is
 * ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectFieldRestDocClosure1x9x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Represents project settings for the enum field."
}

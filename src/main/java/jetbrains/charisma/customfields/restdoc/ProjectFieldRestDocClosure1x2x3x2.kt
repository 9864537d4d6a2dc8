/*
 * Supplies the fixed text that describes the default values a new issue receives, whatever builder
 * is passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x2x3x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Values that will be set to the new issue by default."
    }
}

/*
 * Supplies a fixed description for project custom field settings, whatever builder is passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x1x1 : (GapDocStringBuilder) -> String {
    /**
     * The doc builder argument is ignored; the same text is returned every time.
     */
    override fun invoke(doc: GapDocStringBuilder): String =
            "Represents custom field settings for the particular project."
}

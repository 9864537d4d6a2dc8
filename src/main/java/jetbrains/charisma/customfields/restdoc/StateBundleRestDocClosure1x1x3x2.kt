/*
 * Returns a fixed sentence, with HTML code markup, explaining what a true resolved flag means; the
 * builder argument is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object StateBundleRestDocClosure1x1x3x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "If <code>true</code>, then issues in this state are considered to be resolved."
    }
}

/*
 * One-argument function that ignores the GapDocStringBuilder it is given and returns a fixed HTML
 * description of the single-value version custom field.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object IssueFieldRestDocClosure1x9x1 : Lambda<String>(1), ((GapDocStringBuilder) -> String) {
    override fun invoke(doc: GapDocStringBuilder): String {
                return "Represents the issue custom field of the <code>version</code> type that can only have a single value."
            }
}

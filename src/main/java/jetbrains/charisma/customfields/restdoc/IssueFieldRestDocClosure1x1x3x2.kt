/*
 * Returns one fixed sentence about the field name, run with a GapDocStringBuilder receiver.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueFieldRestDocClosure1x1x3x2: GapDocStringBuilder.() -> String = {
    "The name of the custom field."
}

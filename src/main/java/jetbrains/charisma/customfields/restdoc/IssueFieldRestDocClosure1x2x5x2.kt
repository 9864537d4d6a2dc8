/*
 * Runs with a GapDocStringBuilder receiver and calls p twice, in order: first the general value
 * text, then the note that date-time values are Long timestamps.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

internal val IssueFieldRestDocClosure1x2x5x2: GapDocStringBuilder.() -> Unit = {
  p { "The value of the simple-type custom field in the issue." }
  p { "For a field with the type \"Date and time\", its value is represented by the exact timestamp. Timestamps are presented by a value of the type <code>Long</code>." }
}

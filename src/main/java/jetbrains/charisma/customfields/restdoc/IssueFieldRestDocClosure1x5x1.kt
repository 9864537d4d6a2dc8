/*
 * An extension lambda on GapDocStringBuilder that returns fixed HTML text describing the
 * state-type issue field.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueFieldRestDocClosure1x5x1: GapDocStringBuilder.() -> String = { "Represents the issue field of the <code>state</code> type." }

/*
 * An extension lambda on GapDocStringBuilder that returns fixed HTML text describing the date-type
 * issue custom field.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueFieldRestDocClosure1x3x1: GapDocStringBuilder.() -> String = { "Represents the issue custom field of the <code>date</code> type." }

/*
 * An extension lambda on GapDocStringBuilder that returns a fixed sentence on how date values map
 * to timestamps.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueFieldRestDocClosure1x3x3x2: GapDocStringBuilder.() -> String = { "Date is presented by the timestamp that designates the midday of this date in UTC+0 timezone." }

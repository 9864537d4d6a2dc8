/*
 * An extension lambda on GapDocStringBuilder that returns a fixed sentence describing issue fields
 * that hold one value.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueFieldRestDocClosure1x4x2: GapDocStringBuilder.() -> String = { "Represents the all fields of with a single value in the issue." }

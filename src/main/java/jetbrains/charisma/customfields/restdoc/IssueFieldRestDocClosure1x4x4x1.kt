/*
 * An extension lambda on GapDocStringBuilder that returns fixed text about the reference to
 * per-project custom field settings.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueFieldRestDocClosure1x4x4x1: GapDocStringBuilder.() -> String = { "Reference to custom field settings for the particular project." }

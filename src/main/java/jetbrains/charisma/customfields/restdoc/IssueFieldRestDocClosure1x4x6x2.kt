/*
 * An extension lambda on GapDocStringBuilder that returns a fixed sentence describing the field's
 * single actual value.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val IssueFieldRestDocClosure1x4x6x2: GapDocStringBuilder.() -> String = { "The actual single value of the issue custom field." }

package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Represents the issue custom field of the <code>enum</code> type that can only have a single value.
 *
 */
internal val IssueFieldRestDocClosure1x11x1: GapDocStringBuilder.() -> String = {
    "Represents the issue custom field of the <code>enum</code> type that can only have a single value."
}

package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Represents the issue custom field of the <code>ownedField</code> type that can only have a single value.
 *
 */
internal val IssueFieldRestDocClosure1x10x1: GapDocStringBuilder.() -> String = {
    "Represents the issue custom field of the <code>ownedField</code> type that can only have a single value."
}

/*
 * A receiver lambda on GapDocStringBuilder that returns fixed text for the operation that deletes
 * one bundle by its ID.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val VersionBundleRestDocClosure1x3x6x3: GapDocStringBuilder.() -> String = {
    "Delete a version bundle with the specific ID."
}

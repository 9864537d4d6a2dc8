/*
 * A receiver lambda on GapDocStringBuilder that returns fixed text for the operation that updates
 * one bundle by its ID.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val VersionBundleRestDocClosure1x3x5x3: GapDocStringBuilder.() -> String = {
    "Update a version bundle with the specific ID."
}

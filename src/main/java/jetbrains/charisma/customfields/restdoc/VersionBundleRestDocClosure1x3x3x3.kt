/*
 * A receiver lambda on GapDocStringBuilder that returns fixed text for the operation that gets one
 * bundle by its ID.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val VersionBundleRestDocClosure1x3x3x3: GapDocStringBuilder.() -> String = {
    "Get attributes of a version bundle with a specific ID."
}

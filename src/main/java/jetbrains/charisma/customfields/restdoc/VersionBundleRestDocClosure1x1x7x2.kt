/*
 * A receiver lambda on GapDocStringBuilder that returns fixed text describing whether a version is
 * marked as released.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val VersionBundleRestDocClosure1x1x7x2: GapDocStringBuilder.() -> String = {
    "Indicates whether the version is marked as released."
}

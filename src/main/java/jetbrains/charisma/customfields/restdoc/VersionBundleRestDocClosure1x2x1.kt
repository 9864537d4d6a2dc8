/*
 * A receiver lambda on GapDocStringBuilder that returns fixed text describing what a version
 * bundle is.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val VersionBundleRestDocClosure1x2x1: GapDocStringBuilder.() -> String = {
    "Represents a set of versions in YouTrack."
}

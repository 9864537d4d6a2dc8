/*
 * A receiver lambda on GapDocStringBuilder that returns fixed text describing the release date
 * associated with a version.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val VersionBundleRestDocClosure1x1x5x2: GapDocStringBuilder.() -> String = {
    "The release date that is associated with the version."
}

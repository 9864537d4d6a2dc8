/*
 * A receiver lambda on GapDocStringBuilder that returns fixed text describing the versions a
 * bundle contains.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val VersionBundleRestDocClosure1x2x3x1: GapDocStringBuilder.() -> String = {
    "Collection of versions contained in the bundle."
}

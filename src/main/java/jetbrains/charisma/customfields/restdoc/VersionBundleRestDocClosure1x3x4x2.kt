/*
 * A receiver lambda on GapDocStringBuilder that returns fixed text for the operation that creates
 * a new bundle.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val VersionBundleRestDocClosure1x3x4x2: GapDocStringBuilder.() -> String = {
    "Create a new version bundle in the system."
}

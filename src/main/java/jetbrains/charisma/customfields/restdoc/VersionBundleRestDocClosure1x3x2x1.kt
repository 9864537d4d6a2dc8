/*
 * A receiver lambda on GapDocStringBuilder that returns fixed text for the operation that lists
 * all version bundles.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val VersionBundleRestDocClosure1x3x2x1: GapDocStringBuilder.() -> String = {
    "Get the list of all available version bundles in the system."
}

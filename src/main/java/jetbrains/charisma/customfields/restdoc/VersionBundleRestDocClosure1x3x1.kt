/*
 * A receiver lambda on GapDocStringBuilder that returns fixed text introducing the operations of
 * the version bundle resource.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val VersionBundleRestDocClosure1x3x1: GapDocStringBuilder.() -> String = {
    "This resource provides operations with version bundles."
}

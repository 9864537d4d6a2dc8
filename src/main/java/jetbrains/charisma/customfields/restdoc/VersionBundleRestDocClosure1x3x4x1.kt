/*
 * A receiver lambda on GapDocStringBuilder that returns fixed permission text under which either
 * of two permissions is accepted.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val VersionBundleRestDocClosure1x3x4x1: GapDocStringBuilder.() -> String = {
    "Requires Update Project OR Low-level Admin Write permission."
}

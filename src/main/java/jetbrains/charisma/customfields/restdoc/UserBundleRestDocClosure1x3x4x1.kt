/*
 * Returns fixed permission text naming two alternative permissions; the builder argument is not
 * read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x3x4x1 : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder) = "Requires Update Project OR Low-level Admin Write permission."
}

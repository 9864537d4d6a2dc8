/*
 * Returns a fixed description of bundle values and ignores the builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BundleRestDocClosure1x3x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder) = "Values of the bundle."
}

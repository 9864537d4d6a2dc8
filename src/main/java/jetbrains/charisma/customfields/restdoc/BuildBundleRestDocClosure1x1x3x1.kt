/*
 * Returns a fixed description of a bundle's collection of builds and leaves the builder argument
 * unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object BuildBundleRestDocClosure1x1x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder) = """Collection of builds that this bundle contains."""
}

/*
 * Returns a fixed description of a single build within a bundle and ignores its builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object BuildBundleRestDocClosure1x2x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder) = """Represents a build - a single element of a builds bundle."""
}

/*
 * Returns a fixed one-sentence build-bundle description and ignores the builder argument it
 * receives.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object BuildBundleRestDocClosure1x1x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder) = """Represents a set of builds in YouTrack."""
}

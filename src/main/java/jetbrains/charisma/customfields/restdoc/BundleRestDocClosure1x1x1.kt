/*
 * Supplies a fixed description of a field value, ignoring the GapDocStringBuilder it receives, so
 * every call returns identical text.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Represents a field value in YouTrack.
 */
internal object BundleRestDocClosure1x1x1: Function1<GapDocStringBuilder, String> {
  override fun invoke(doc: GapDocStringBuilder): String {
    return "Represents a field value in YouTrack."
  }
}

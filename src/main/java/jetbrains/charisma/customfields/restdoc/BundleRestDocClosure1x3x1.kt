package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Represents a set of field values in YouTrack.
 */
internal object BundleRestDocClosure1x3x1: Function1<GapDocStringBuilder, String> {
  /**
   * Builder unused; keep the sentence identical to the KDoc above.
   */
  override fun invoke(doc: GapDocStringBuilder): String {
    return "Represents a set of field values in YouTrack."
  }
}

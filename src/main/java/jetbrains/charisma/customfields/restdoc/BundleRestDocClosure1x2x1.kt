package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Represents field value that can be localized.
 */
internal object BundleRestDocClosure1x2x1: Function1<GapDocStringBuilder, String> {
  /**
   * Fixed text with the builder unused; keep it identical to the KDoc above.
   */
  override fun invoke(doc: GapDocStringBuilder): String {
    return "Represents field value that can be localized."
  }
}

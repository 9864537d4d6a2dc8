package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * The localized name of the field value.
 */
internal object BundleRestDocClosure1x2x3x2: Function1<GapDocStringBuilder, String> {
  /**
   * Builder unused; the same fixed sentence is returned on every call.
   */
  override fun invoke(doc: GapDocStringBuilder): String {
    return "The localized name of the field value."
  }
}

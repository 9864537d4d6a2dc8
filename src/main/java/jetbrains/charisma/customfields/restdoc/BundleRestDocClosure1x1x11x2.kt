package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * The color that is assigned to the value in the custom field.
 */
internal object BundleRestDocClosure1x1x11x2: Function1<GapDocStringBuilder, String> {
  /**
   * Ignores the builder and always returns this same fixed sentence.
   */
  override fun invoke(doc: GapDocStringBuilder): String {
    return "The color that is assigned to the value in the custom field."
  }
}

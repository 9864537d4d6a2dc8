package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * The position of the value in the set of values for the custom field.
 */
internal object BundleRestDocClosure1x1x9x2: Function1<GapDocStringBuilder, String> {
  /**
   * Builder ignored; it returns the KDoc sentence verbatim on every call.
   */
  override fun invoke(doc: GapDocStringBuilder): String {
    return "The position of the value in the set of values for the custom field."
  }
}

package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * The reference to the bundle that contains this value.
 */
internal object BundleRestDocClosure1x1x5x2: Function1<GapDocStringBuilder, String> {
  /**
   * Builder unused; the returned string is identical to the KDoc sentence above.
   */
  override fun invoke(doc: GapDocStringBuilder): String {
    return "The reference to the bundle that contains this value."
  }
}

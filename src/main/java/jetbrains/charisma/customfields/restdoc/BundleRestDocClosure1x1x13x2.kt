package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * If true, there are some jobs running in the background for this bundle element. Otherwise, false.
 */
internal object BundleRestDocClosure1x1x13x2: Function1<GapDocStringBuilder, String> {
  /**
   * The returned text repeats the KDoc above word for word, so edit both together to keep them
   * matching.
   */
  override fun invoke(doc: GapDocStringBuilder): String {
    return  "If true, there are some jobs running in the background for this bundle element. Otherwise, false."
  }
}

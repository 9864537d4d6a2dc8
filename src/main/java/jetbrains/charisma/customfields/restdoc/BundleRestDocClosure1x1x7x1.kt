/*
 * Supplies the fixed text describing a value's description, ignoring the GapDocStringBuilder
 * passed in, so output never varies.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * The description of the value.
 */
internal object BundleRestDocClosure1x1x7x1: Function1<GapDocStringBuilder, String> {
  override fun invoke(doc: GapDocStringBuilder): String {
    return "The description of the value."
  }
}

/*
 * Supplies the fixed text describing a value's name; the GapDocStringBuilder argument is never
 * read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * The name of the value.
 */
internal object BundleRestDocClosure1x1x3x2: Function1<GapDocStringBuilder, String> {
  override fun invoke(doc: GapDocStringBuilder): String {
    return "The name of the value."
  }
}

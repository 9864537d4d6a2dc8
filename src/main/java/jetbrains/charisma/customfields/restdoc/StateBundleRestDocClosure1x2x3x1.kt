/*
 * Returns a fixed documentation sentence describing the list of states a bundle contains, whatever
 * builder is passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object StateBundleRestDocClosure1x2x3x1 : (GapDocStringBuilder) -> String {
  override fun invoke(doc: GapDocStringBuilder): String
    = "The list of states that this set of values contains."
}

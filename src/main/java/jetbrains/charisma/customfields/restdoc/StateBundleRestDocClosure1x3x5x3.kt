/*
 * Returns the fixed documentation summary for the operation that changes the states of one set by
 * ID.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object StateBundleRestDocClosure1x3x5x3 : (GapDocStringBuilder) -> String {
  override fun invoke(doc: GapDocStringBuilder): String
    = "Change the list of states in a set with the specific ID."
}

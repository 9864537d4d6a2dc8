/*
 * Returns the fixed documentation summary for the operation that creates a new set of state
 * values.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object StateBundleRestDocClosure1x3x3x2 : (GapDocStringBuilder) -> String {
  override fun invoke(doc: GapDocStringBuilder): String
    = "Create new set of values of the State type."
}

/*
 * Returns the fixed documentation summary for the operation that lists all sets of state values.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object StateBundleRestDocClosure1x3x2x1 : (GapDocStringBuilder) -> String {
  override fun invoke(doc: GapDocStringBuilder): String
    = "Get all available sets of values of the State type."
}

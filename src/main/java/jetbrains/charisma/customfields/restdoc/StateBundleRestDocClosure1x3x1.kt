/*
 * Returns the fixed HTML documentation text introducing the resource for sets of state values; the
 * code tag marks the type name.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object StateBundleRestDocClosure1x3x1 : (GapDocStringBuilder) -> String {
  override fun invoke(doc: GapDocStringBuilder): String
    = "This resource provides operations with sets of values of the <code>state</code> type."
}

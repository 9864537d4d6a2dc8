/*
 * Returns fixed permission text requiring either of two permissions; the builder argument is not
 * consulted.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BuildBundleRestDocClosure1x3x4x1 : Function1<GapDocStringBuilder, String> {
  override fun invoke(permissions: GapDocStringBuilder): String =
      "Requires Update Project OR Low-level Admin Write permission."
}

/*
 * Returns the permission note for reading one bundle: access to a field that uses it, or Update
 * Project in some project when no field uses it.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object StateBundleRestDocClosure1x3x4x1 : (GapDocStringBuilder) -> String {
  override fun invoke(permissions: GapDocStringBuilder): String
      = "Requires read or update access to one of the fields that use the bundle. " +
      "If the bundle is not used in any field, Update Project permission is required in at least one project."
}

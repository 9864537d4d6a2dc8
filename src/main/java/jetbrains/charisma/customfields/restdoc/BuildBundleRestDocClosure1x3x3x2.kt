/*
 * Returns fixed permission text: access to a field using the bundle, otherwise Update Project
 * rights in one project; builder ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BuildBundleRestDocClosure1x3x3x2 : Function1<GapDocStringBuilder, String> {
  override fun invoke(permissions: GapDocStringBuilder): String =
      "Requires read or update access to one of the fields, where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project."
}

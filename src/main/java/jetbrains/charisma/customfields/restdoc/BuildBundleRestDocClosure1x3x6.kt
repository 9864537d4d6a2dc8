/*
 * Fills in documentation for deleting a build set on the given method reference: the id path
 * segment with the description supplied at construction, then permission text, a summary and a
 * sample request, each as a lambda.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class BuildBundleRestDocClosure1x3x6(
    private val bundleIdDescription: String) : Function1<GapMethodDocRef, Unit> {
  override fun invoke(delete: GapMethodDocRef) {
    // id path segment
    delete.pathSegment("id", { bundleIdDescription })
    // permissions
    delete.permissions {
      "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project."
    }
    // doc
    delete.doc { "Delete a set of builds with the specific ID." }
    // sample
    delete.sample {
      uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/build/95-11" }
    }
  }
}

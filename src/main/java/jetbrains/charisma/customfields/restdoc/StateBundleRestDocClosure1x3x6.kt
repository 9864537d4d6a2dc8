/*
 * Fills in the documentation for deleting a bundle: applied to a method doc reference, it sets the
 * permission note, the id path segment, a summary and a sample URI, each supplied as a lambda.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class StateBundleRestDocClosure1x3x6(private val bundleIdDescription: String) : (GapMethodDocRef) -> Unit {
  override fun invoke(delete: GapMethodDocRef) {
    delete.permissions {
      "Requires Project Update permission in all projects where the bundle is used. If the bundle" +
        " is not used in any field, Update Project permission is required in at least one project."
    }
    // The id segment's description comes from the constructor, so each caller supplies its own
    // wording.
    delete.pathSegment("id", { bundleIdDescription })
    delete.doc { "Delete the set of values with the specific ID." }
    delete.sample {
      uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/state/68-9" }
    }
  }
}

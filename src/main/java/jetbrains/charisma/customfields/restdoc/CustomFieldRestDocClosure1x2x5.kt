/*
 * Fills a method documentation reference for deleting a custom field: a permission note, a
 * description of the id path segment, a summary sentence and a sample URI.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Unlike the other closures here, this is a class, because it holds the id description supplied
 * when it is constructed.
 */
class CustomFieldRestDocClosure1x2x5(private val fieldIdDescription: String) : (GapMethodDocRef) -> Unit {
  override fun invoke(docBuilder: GapMethodDocRef) {
    docBuilder.permissions {
      "Requires Project Update permission in all the projects where field is used. " +
        "If field is auto-attached, Low-level Admin Write permission is required."
    }
    // The id segment description comes from the constructor value, so each instance can document
    // the path parameter differently.
    docBuilder.pathSegment("id") { fieldIdDescription }
    docBuilder.doc { "Delete the custom field with the specific ID." }
    // The sample carries only a URI, which points at a single field by its ID.
    docBuilder.sample {
      uri {
        "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-12"
      }
    }
  }
}

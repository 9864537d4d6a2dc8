/*
 * Fills a method documentation reference for deleting one bundle of owned values with permission
 * text, an id path description, a summary and a sample.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class OwnedBundleRestDocClosure1x3x6(private val bundleIdDescription: String) : (GapMethodDocRef) -> Unit {
    override fun invoke(delete: GapMethodDocRef) {
        delete.permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
        // The id segment text is the constructor value, returned unchanged.
        delete.pathSegment("id") { bundleIdDescription }
        delete.doc { "Delete a specific bundle of owned values." }
        delete.sample {
            uri {
                "https://tracker.example/youtrack/api/admin/customFieldSettings/bundles/ownedField/93-13"
            }
        }
    }

}

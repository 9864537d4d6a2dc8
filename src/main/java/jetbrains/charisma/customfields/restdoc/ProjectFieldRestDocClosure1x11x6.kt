/*
 * Fills in the delete method's documentation on the given reference in this order: the permission
 * note, the description of the id path segment, a summary, and a sample address.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class ProjectFieldRestDocClosure1x11x6(private val cfIdDescription : String) : (GapMethodDocRef) -> Unit {
    override fun invoke(delete: GapMethodDocRef) {
        delete.permissions {
            "Requires Update Project permission."
        }
        // The text for the id segment comes from the constructor argument and not from a literal
        // here.
        delete.pathSegment("id") {
            cfIdDescription
        }
        delete.doc {
            "Remove the specific custom field from the project."
        }
        delete.sample {
            uri {
                "https://tracker.example/youtrack/api/admin/projects/0-0/fields/92-35"
            }
        }
    }
}

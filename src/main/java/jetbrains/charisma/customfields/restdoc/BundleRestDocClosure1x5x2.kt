/*
 * Documents the endpoint that adds a value to a bundle. It gives the method reference the
 * project-permission rules and a description.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal object BundleRestDocClosure1x5x2 : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
        // The description tells clients that the request body must carry the name attribute.
        method.doc { "Add new field value to the specific bundle. To create the value, you must provide the <code>name</code> attribute in the request body." }
    }
}

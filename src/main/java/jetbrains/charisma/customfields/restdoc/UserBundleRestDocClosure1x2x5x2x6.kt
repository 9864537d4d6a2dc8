/*
 * Fills in the documentation for the request that removes one user from a bundle. It sets a
 * permission note, the id path segment, a summary and a sample URI on the given method doc
 * reference.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import kotlin.jvm.internal.Lambda

/**
 * userIdDoc comes from whoever creates this object and is reported as the description of the id
 * path segment.
 */
class UserBundleRestDocClosure1x2x5x2x6(private val userIdDoc: String) : Lambda<Unit>(1), Function1<GapMethodDocRef, Unit> {
  override fun invoke(doc: GapMethodDocRef) {
    doc.permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
    doc.pathSegment("id") { userIdDoc }

    doc.doc { "Remove specified user from the bundle." }

    // The sample gives only a URI, with no fields parameter and no request body.
    doc.sample {
      uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-2/individuals/1-7" }
    }
  }
}

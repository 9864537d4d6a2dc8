/*
 * Documents a method reference with permissions, an id path segment, doc text and one sample whose
 * response JSON is read through the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class UserBundleRestDocSpecialInlinedEntityLambda1x5(
		private val userIdDoc: String,
		private val container: GapDocContainer

) : Function1<GapMethodDocRef, Unit> {
	override fun invoke(methodRef: GapMethodDocRef) {
		methodRef.permissions(UserBundleRestDocClosure1x2x5x2x4x1)
		// The segment named id is described by the userIdDoc string given to the constructor.
		methodRef.pathSegment("id") { userIdDoc }
		methodRef.doc(UserBundleRestDocClosure1x2x5x2x4x3)
		methodRef.sample {
			uri(UserBundleRestDocClosure1x2x5x2x4x4x1)
			responseBody {
				container.readFile("get-bundles-user-id-users-id-response.json")
			}
		}
	}
}

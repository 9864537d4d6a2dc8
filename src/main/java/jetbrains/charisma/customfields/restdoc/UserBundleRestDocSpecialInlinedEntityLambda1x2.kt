/*
 * Documents a method reference with permissions, an id path segment, doc text and one sample whose
 * response JSON is read through the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class UserBundleRestDocSpecialInlinedEntityLambda1x2(
		private val groupIdDoc: String,
		private val container: GapDocContainer

) : Function1<GapMethodDocRef, Unit> {
	override fun invoke(methodRef: GapMethodDocRef) {
		methodRef.permissions(UserBundleRestDocClosure1x2x3x2x4x1)
		// The segment named id is described by the groupIdDoc string given to the constructor.
		methodRef.pathSegment("id") { groupIdDoc }
		methodRef.doc(UserBundleRestDocClosure1x2x3x2x4x3)
		methodRef.sample {
			uri(UserBundleRestDocClosure1x2x3x2x4x4x1)
			responseBody {
				container.readFile("get-bundles-user-id-groups-id-response.json")
			}
		}
	}
}

/*
 * Documents a method reference with permissions, doc text and one sample whose response JSON is
 * read through the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class UserBundleRestDocSpecialInlinedEntityLambda1x3(
		private val container: GapDocContainer

) : Function1<GapMethodDocRef, Unit> {
	override fun invoke(methodRef: GapMethodDocRef) {
		methodRef.permissions(UserBundleRestDocClosure1x2x3x2x5x1)
		methodRef.doc(UserBundleRestDocClosure1x2x3x2x5x2)
		methodRef.sample {
			uri(UserBundleRestDocClosure1x2x3x2x5x3x1)
			// Besides the 1x6x1 sample, this is the only sample in these classes that sets a
			// request body as well as a response body.
			requestBody(UserBundleRestDocClosure1x2x3x2x5x3x2)
			responseBody {
				container.readFile("create-bundles-user-id-groups-response.json")
			}
		}
	}
}

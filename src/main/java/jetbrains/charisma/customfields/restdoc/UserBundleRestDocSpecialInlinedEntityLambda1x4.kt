/*
 * Documents a method reference with doc text and one sample. Unlike 1x2 and 1x5, it sets no
 * permissions or path segment, and its response JSON is read through the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class UserBundleRestDocSpecialInlinedEntityLambda1x4(
		private val container: GapDocContainer

) : Function1<GapMethodDocRef, Unit> {
	override fun invoke(methodRef: GapMethodDocRef) {
		methodRef.doc(UserBundleRestDocClosure1x2x5x2x3x1)
		methodRef.sample {
			uri(UserBundleRestDocClosure1x2x5x2x3x2x1)
			responseBody {
				container.readFile("get-all-bundles-user-id-users-response.json")
			}
		}
	}
}

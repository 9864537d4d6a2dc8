/*
 * Configures a single sample communication rather than a whole method reference. The with block
 * resolves uri, requestBody and responseBody against the communication, and the response is a JSON
 * file read through the container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class UserBundleRestDocSpecialInlinedEntityLambda1x6x1(
		private val container: GapDocContainer

) : Function1<GapSampleCommunication, Unit> {
	override fun invoke(communication: GapSampleCommunication) {
		with (communication) {
			uri(UserBundleRestDocClosure1x2x5x2x5x3x1)
			requestBody(UserBundleRestDocClosure1x2x5x2x5x3x2)
			responseBody {
				container.readFile("create-bundles-user-id-users-response.json")
			}
		}
	}
}

/*
 * Documents a method with a doc text and one sample, but sets no permissions on the
 * GapMethodDocRef, unlike the two entity classes beside it. The sample gives a URI and a response
 * body whose JSON comes from the container passed to the top class.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class CustomFieldRestDocSpecialInlinedEntityLambda1x3(container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    private val container = container
    override fun invoke(method: GapMethodDocRef) {
        method.doc(CustomFieldRestDocClosure1x1x23x2x2x1)
        method.sample(GetAllEntitySample(this))
    }

    private class GetAllEntitySample(outer: CustomFieldRestDocSpecialInlinedEntityLambda1x3) : (GapSampleCommunication) -> Unit {
        private val outer = outer
        override fun invoke(sample: GapSampleCommunication) {
            sample.uri(CustomFieldRestDocClosure1x1x23x2x2x2x1)
            sample.responseBody(GetAllEntityResponseBody(this))
        }

        private class GetAllEntityResponseBody(outer: GetAllEntitySample) : () -> String {
            private val outer = outer
            /**
             * The container is reached by two outer hops, and readFile runs again on every call of
             * this function.
             */
            override fun invoke(): String = outer.outer.container.readFile("get-all-customFields-id-instances-response.json")
        }
    }
}

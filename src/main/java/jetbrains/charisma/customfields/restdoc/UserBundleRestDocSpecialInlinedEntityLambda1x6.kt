/*
 * Function object applied to a method documentation reference; inside `with(method)` it sets the
 * permissions, the doc text and then the sample on that reference.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class UserBundleRestDocSpecialInlinedEntityLambda1x6(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        with(method) {
            permissions(UserBundleRestDocClosure1x2x5x2x5x1)
            doc(UserBundleRestDocClosure1x2x5x2x5x2)
            // The sample's own function object gets the same container, so its file reads use this
            // container.
            sample(UserBundleRestDocSpecialInlinedEntityLambda1x6x1(container))
        }
    }
}

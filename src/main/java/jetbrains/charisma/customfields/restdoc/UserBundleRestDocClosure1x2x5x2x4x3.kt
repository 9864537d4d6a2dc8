/*
 * Gives the fixed summary for the request that fetches one user from a bundle. It does not read
 * the builder it receives.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object UserBundleRestDocClosure1x2x5x2x4x3 : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Get specified user from the bundle."
    }
}

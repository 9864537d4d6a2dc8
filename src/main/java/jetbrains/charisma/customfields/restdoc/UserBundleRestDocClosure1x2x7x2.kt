/*
 * Returns the fixed description of the aggregated users field, meaning all users in the bundle.
 * The builder argument is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object UserBundleRestDocClosure1x2x7x2 : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "All users that belong to this bundle."
    }
}

/*
 * Supplies the fixed description paragraph for the individuals resource. The builder argument fits
 * the one-argument function shape and is never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object UserBundleRestDocClosure1x2x5x2x2 : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "This resource lets you work with the user accounts that were added individually to a specific set of users (user bundle)."
    }
}

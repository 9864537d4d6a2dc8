/*
 * Returns the fixed description for the aggregated users resource, which covers users added
 * through group membership as well as those added individually. The builder is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object UserBundleRestDocClosure1x2x7x3x2 : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "This resource lets you read the list of all users that the specific bundle contains, both that were added as members of groups and individually."
    }
}

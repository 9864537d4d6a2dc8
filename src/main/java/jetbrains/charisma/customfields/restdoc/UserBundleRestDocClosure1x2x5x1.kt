/*
 * Documentation text for the bundle's individuals field: ignores the string builder it receives
 * and returns fixed prose.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

object UserBundleRestDocClosure1x2x5x1 : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Individual users that belong to this bundle."
    }
}

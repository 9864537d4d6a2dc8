/*
 * A one-argument function that ignores its GapDocStringBuilder and returns a fixed description of
 * project settings for the build field.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object ProjectFieldRestDocClosure1x5x1 : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents project settings for the build field."
    }
}

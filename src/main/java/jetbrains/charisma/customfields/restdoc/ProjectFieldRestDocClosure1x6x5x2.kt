/*
 * A one-argument function that ignores its GapDocStringBuilder and returns a fixed sentence about
 * default values for new issues.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object ProjectFieldRestDocClosure1x6x5x2 : Lambda<String>(1), Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Values that will be set to the new issue by default."
    }
}

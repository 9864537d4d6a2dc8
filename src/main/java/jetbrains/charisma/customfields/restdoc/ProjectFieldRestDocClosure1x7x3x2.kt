/*
 * Returns one fixed description sentence for documentation and ignores the builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectFieldRestDocClosure1x7x3x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Set of versions that can be field values."
}

/*
 * Returns a constant sentence that describes the values field of an enumeration, and ignores its
 * builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EnumBundleRestDocClosure1x2x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Field values contained in the enumeration."
}

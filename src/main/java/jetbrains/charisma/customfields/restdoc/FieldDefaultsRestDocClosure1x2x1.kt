/*
 * Returns fixed text saying these are the field defaults for bundle fields; the builder does not
 * change it.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FieldDefaultsRestDocClosure1x2x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String = "Represents field defaults for bundle fields."
}

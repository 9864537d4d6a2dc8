/*
 * Singleton that ignores the GapDocStringBuilder it is given and returns one fixed sentence about
 * the field's default set of values.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public object FieldDefaultsRestDocClosure1x4x3x2: Function1<GapDocStringBuilder, String> {
    override fun invoke(docBuilder: GapDocStringBuilder): String {
        return "Default set of values used for this field.";
    }
}

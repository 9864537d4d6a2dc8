/*
 * Singleton that ignores the GapDocStringBuilder argument and returns a constant sentence saying
 * the listed states are used as this field's default value.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public object FieldDefaultsRestDocClosure1x5x5x2: Function1<GapDocStringBuilder, String> {
    override fun invoke(docBuilder: GapDocStringBuilder): String {
        return "List of states that will be used as the default value for this field.";
    }
}

/*
 * Singleton that ignores the GapDocStringBuilder argument and returns a constant sentence
 * describing the default settings of an enum-type field.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public object FieldDefaultsRestDocClosure1x7x1: Function1<GapDocStringBuilder, String> {
    override fun invoke(docBuilder: GapDocStringBuilder): String {
        return "Default settings for the enum-type field.";
    }
}

/*
 * Singleton that ignores the GapDocStringBuilder argument and returns a constant sentence
 * describing the default settings of a state-type field.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public object FieldDefaultsRestDocClosure1x5x1: Function1<GapDocStringBuilder, String> {
    override fun invoke(docBuilder: GapDocStringBuilder): String {
        return "Default settings for the state-type field.";
    }
}

/*
 * Returns fixed text on field access: true requires the Read Issue and Update Issue permissions,
 * and false requires the private-field permissions. The emphasis tags and backquotes are literal
 * characters inside the string.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FieldDefaultsRestDocClosure1x1x7x2 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String = "If `true`, then a user needs <emphasis>Read Issue</emphasis> and <emphasis>Update Issue</emphasis> permissions to access this field. Otherwise, the field is considered private, and <emphasis>Read Issue Private Fields</emphasis> and <emphasis>Update Issue Private Fields</emphasis> permissions are required."
}

/*
 * Returns one fixed description of default custom field settings, which apply when the field is
 * attached to a project. Every call returns the same string, whatever builder is passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FieldDefaultsRestDocClosure1x1x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder) = "Represents default project-related settings of the custom field. These settings are applied at the moment when the custom field is attached to a project. After that, any changes in default settings do not affect the field settings for this project."
}

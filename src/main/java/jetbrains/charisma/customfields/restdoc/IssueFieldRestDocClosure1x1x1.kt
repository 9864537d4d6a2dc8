package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

/**
 * Represents the value of the custom field in the particular issue.
 *
 *
 * The <code>IssueCustomField</code> is an abstract ancestor for all types of custom fields in issues.
 * The actual type of the custom field depends on settings of the particular project.
 *
 *
 * Each <code>IssueCustomField</code> entity, regardless of its type, has the following attributes:
 *
 *
 *  * <code>projectCustomField</code>: the reference to the settings of the custom field in the project.
 *  * <code>value</code>: the actual value assigned to the custom field in the issue.
 * Depending on the type of the field, this attribute can store a single value or an array of values.
 *  * <code>name</code>: the string name of the custom field.
 *  * <code>id</code>: the entity ID of the issue custom field.
 *  * <code>$type</code>: the unique type of the issue custom field. You must provide this attribute
 * when you update the custom field in an issue.
 *
 *
 *
 * Because of the implementation specifics, the generated table for IssueCustomField
 * attributes contains only the name attribute. See the description of the descendant entities for the supported
 * attributes and their types.
 *
 */
internal val IssueFieldRestDocClosure1x1x1: GapDocStringBuilder.() -> Unit = {

    p { "Represents the value of the custom field in the particular issue." }
    p { "The <code>IssueCustomField</code> is an abstract ancestor for all types of custom fields in issues. The actual type of the custom field depends on settings of the particular project." }
    p { "Each <code>IssueCustomField</code> entity, regardless of its type, has the following attributes:" }
    list {
        // The KDoc above repeats these strings word for word, so edit both together to keep them
        // matching.
        li { "<code>projectCustomField</code>: the reference to the settings of the custom field in the project." }
        // The <code> tags are plain text inside Kotlin strings, so they pass through unchanged as
        // HTML markup.
        li { "<code>value</code>: the actual value assigned to the custom field in the issue. Depending on the type of the field, this attribute can store a single value or an array of values." }
        li { "<code>name</code>: the string name of the custom field." }
        li { "<code>id</code>: the entity ID of the issue custom field." }
        // The backslash escapes the Kotlin string template, so the text shows the literal $type
        // and does not try to interpolate a variable.
        li { "<code>\$type</code>: the unique type of the issue custom field. You must provide this attribute when you update the custom field in an issue." }
    }
    p { "Because of the implementation specifics, the generated table for IssueCustomField attributes contains only the name attribute. See the description of the descendant entities for the supported attributes and their types." }
}

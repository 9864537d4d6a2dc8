/*
 * Gives workflow scripts read access to project custom fields: the selectable values for user,
 * group and bundle fields, the field's name and localized name taken from its shared prototype,
 * and the rendered value and colors for a given issue. The value presentation is read through the
 * prototype's type and rendered by the project field's renderer. Colors come from getColor for
 * that issue. createBundle, available only to plugins, points a user field at a new named bundle.
 */
package jetbrains.charisma.customfields.api

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asIterable

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("The list of available values for the custom field.")
val XdUserProjectCustomField.values: Iterable<XdUser>
    get() = bundle.users.asIterable()

/**
 * Group fields are not narrowed by any bundle here: every user group in the database is offered,
 * so the result is the same for every project.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("The list of available values for the custom field.")
val XdGroupProjectCustomField.values: Iterable<XdUserGroup>
    get() = XdUserGroup.all().asIterable()

/**
 * Bundle fields offer the direct children of their bundle as values.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("The list of available values for the custom field.")
val XdBundleProjectCustomField.values: Iterable<XdField>
    get() = (bundle).children.asIterable()

/**
 * The prototype's type reads the raw value using the issue entity and the prototype entity, then
 * this project field's valueRenderer turns it into text at DetalizationLevel.BASIC.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("Returns the string presentation of the value that is stored in this field in the specified issue.")
@ApiDocReturns("The string presentation of the value.")
fun XdProjectCustomField.getValuePresentation(
    @ApiDoc("The issue for which the value presentation is returned.") issue: XdIssue
): String =
    valueRenderer.render(prototype.type.getValue(issue.entity, prototype.entity), DetalizationLevel.BASIC)

/**
 * Both name and localizedName delegate to the prototype, so all project fields built on one
 * prototype report the same names.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("The name of the field.")
val XdProjectCustomField.name
    get() = prototype.name

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("The localized name of the field.")
val XdProjectCustomField.localizedName
    get() = prototype.localizedName


@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc(
    """
Returns the foreground color that is used for this field value in the specified issue.
Can return `null`, `"white"`, or a hex color presentation.
"""
)
/**
 * Each color function calls getColor(issue) on its own, so asking for both foreground and
 * background performs two lookups.
 */
@ApiDocReturns("The foreground color that is used for this field value in the specified issue.")
fun XdProjectCustomField.getForegroundColor(
    @ApiDoc("The issue for which the foreground color is returned.") issue: XdIssue
) = getColor(issue).fg()


@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc(
    """
Returns the background color that is used for this field value in the specified issue.
Can return `null`, `"white"`, or a hex color presentation.
"""
)
@ApiDocReturns("The background color that is used for this field value in the specified issue.")
fun XdProjectCustomField.getBackgroundColor(
    @ApiDoc("The issue for which the background color is returned.") issue: XdIssue
) = getColor(issue).bg()


@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdUserProjectCustomField.createBundle(bundleName: String): XdUsersBundle {
    // The new bundle is assigned to the field before it is returned, so the field refers to it at
    // once; this function does not delete the previously assigned bundle.
    bundle = XdUsersBundle.new {
        name = bundleName
    }
    return bundle
}

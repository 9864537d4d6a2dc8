/*
 * Provides the shared behaviour of custom field types whose values are users, with subclasses
 * supplying only how to select the users set on a query of issues. It creates the per-project
 * field record, filters issues on the user link, orders users and loads a default user bundle from
 * a settings map. Query keyword trees, parser fields and the value renderer are all built bound to
 * this type, so parsing and display follow it.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.user.parser.ParserAloneUserField
import jetbrains.charisma.customfields.complex.user.parser.ParserUserField
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.parser.myTreeKey
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.charisma.parser.userTreeKey
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

abstract class UserFieldType<V : Any> : XdCustomFieldType<V>() {
    override val isBundleType = true

    /**
     * Same list as fullAccessTrees but without the user and user-group keys; being a getter, it
     * builds a fresh list on every read.
     */
    val restrictedAccessTrees: Iterable<PrefixIterableKey<*>>
        get() = listOf(emptyCustomFieldTreeKey, myTreeKey)

    val fullAccessTrees: Iterable<PrefixIterableKey<*>>
        get() = listOf(emptyCustomFieldTreeKey, myTreeKey, userTreeKey, userGroupTreeKey)

    override fun createProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype) = XdUserProjectCustomField.new(prototype, project)

    abstract fun selectValues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdUser>

    /**
     * The link is looked up by the prototype's id, and a null value passes a null entity into
     * LinkEqual.
     */
    fun filter(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype, value: XdUser?): XdQuery<XdIssue> = issues.query(LinkEqual(prototype.id, value?.entity))

    /**
     * User values are never built from text here: every input, including null, yields null.
     */
    override fun createValueFromString(value: String?): V? = null

    /**
     * Non-user values and users without a login count as null, and null sorts before any login;
     * logins compare ignoring case, so "alice" against "Bob" gives a negative result.
     */
    override fun compare(val1: Any?, val2: Any?): Int {
        val login1 = (val1 as? XdUser)?.login
        val login2 = (val2 as? XdUser)?.login
        if (login1 == null) return if (login2 == null) 0 else -1
        if (login2 == null) return 1
        return login1.compareTo(login2, true)
    }
    override fun getValueType(): String = XdUser.entityType

    /**
     * Acts only when the prototype's defaults are user defaults. A non-empty "defaultBundle" name
     * must match a bundle, an empty or null one leaves the bundle unchanged, and a null map or
     * missing key clears both bundle and default values.
     */
    override fun setDefaults(prototype: XdCustomFieldPrototype, defaultsMap: Map<String, String>?) {
        (prototype.defaults as? XdUserCustomFieldDefaults)?.let { userCustomFieldDefaults ->
            if (defaultsMap != null && defaultsMap.containsKey("defaultBundle")) {
                defaultsMap["defaultBundle"]?.let { bundleName ->
                    if (bundleName.isNotEmpty()) {
                        // If several bundles share the name, the first returned is used; none
                        // found aborts with a validation error.
                        val bundle = XdUsersBundle.query(XdUsersBundle::name eq bundleName).firstOrNull()
                                ?: throw ConstraintsValidationException(UserConstraintValidationException("Can't find enumeration with name [${bundleName}]"))
                        userCustomFieldDefaults.bundle = bundle
                    }
                }
            } else {
                // remove bundle and clean list of default values
                userCustomFieldDefaults.bundle = null
                userCustomFieldDefaults.defaultValues.clear()
            }
        }
    }

    override fun createEmptyDefaults(): XdCustomFieldDefaults = XdUserCustomFieldDefaults.new()

    override fun createAloneCustomField(): BaseField = ParserAloneUserField(this)

    /**
     * Each call returns a new installer whose toField captures isMultivalue, so single- and
     * multi-value fields get separate installers.
     */
    protected open fun createInstaller(isMultivalue: Boolean): CustomFieldKeyWordInstaller<*> {
        return object : CustomFieldKeyWordInstaller<ParserUserField>(this@UserFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserUserField {
                return ParserUserField(entity, isMultivalue, this@UserFieldType)
            }
        }
    }

    /**
     * A new renderer is built on each call, with nullValueText as its text for values that are not
     * users.
     */
    override fun getValueRenderer(nullValueText: String): FieldValueRenderer = UserFieldValueRenderer(nullValueText)
}

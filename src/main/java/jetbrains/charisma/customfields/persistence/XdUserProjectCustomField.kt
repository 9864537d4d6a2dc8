/*
 * Project-level custom field whose values are users taken from a users bundle, with an optional
 * set of default users. beforeFlush rejects defaults that are missing from the bundle, but only
 * after the bundle or the defaults change. canMoveToBundle and moveToBundle switch bundles and
 * keep only the defaults found in the new one. Text input is resolved through the bundle's
 * findElement, and the null-value text yields null.
 */
package jetbrains.charisma.customfields.persistence

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.toXd
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.hasChanges

@ApiClass
@ApiDoc("Represents a custom field in a project that stores values as a user type.")
class XdUserProjectCustomField(entity: Entity) : XdProjectCustomField(entity) {

    @ApiProperty(access = [(ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN))])
    public override var bundle by xdLink1(XdUsersBundle, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    @jetbrains.youtrack.core.annotations.ApiProperty(access = [
        ApiPropertyAccess(access = Access.R, scope = ApiScope.PLUGIN),
        ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW)
    ])
    @ApiDoc("The default value for the custom field.")
    val defaultUsers by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    companion object : XdNaturalEntityType<XdUserProjectCustomField>("UserProjectCustomField", LegacyStoreContainer) {
        // Initialisation with the prototype and project runs inside the creation block. The
        // optional caller lambda runs afterwards on the finished entity.
        fun new(prototype: XdCustomFieldPrototype, project: XdProject, init : (XdUserProjectCustomField.() -> Unit)? = null) = new {
            this.init(prototype, project)
        }.apply {
            init?.invoke(this)
        }
    }

    override val bundleEntity: Entity?
        get() = bundle.entity

    override fun beforeFlush() {
        super.beforeFlush()

        // The check runs only when the bundle link changed or default users were added. Removing
        // defaults cannot create a user who is outside the bundle.
        if (hasChanges(XdUserProjectCustomField::bundle) || getAddedLinks(XdUserProjectCustomField::defaultUsers).isNotEmpty()) {
            // For example, defaults {a, b} with bundle users {a} leave {b}, so the flush fails.
            val wrongValues = defaultUsers.exclude(bundle.users)
            if (wrongValues.isNotEmpty()) {
                throw ConstraintsValidationException(UserConstraintValidationException(
                    "Wrong default values for the field ${prototype.name}. " +
                            "Bundle ${bundle.xdId} doesn't contain values ${wrongValues.toList().joinToString()}",
                    entity
                ))
            }
        }
    }

    /**
     * A field that cannot be empty needs at least one current default in the new bundle, because
     * moveToBundle drops the others. For example, defaults {a, b} and a new bundle of {b, c} give
     * true, while a new bundle of {c} gives false.
     */
    fun canMoveToBundle(newBundle: XdUsersBundle) = canBeEmpty || newBundle.users.intersect(defaultUsers).isNotEmpty()

    /**
     * Keeping only the defaults found in the new bundle lets the later beforeFlush check pass for
     * this change.
     */
    fun moveToBundle(newBundle: XdUsersBundle) {
        bundle = newBundle
        // The retained users are collected into a list before clear() runs, so emptying the link
        // does not lose them.
        val newDefaultValues = defaultUsers.intersect(newBundle.users).toList()
        defaultUsers.run {
            clear()
            addAll(newDefaultValues)
        }
    }

    /**
     * The superclass creates the copy, and this override then gives it the same bundle and the
     * same default users.
     */
    override fun clone(prototype: XdCustomFieldPrototype) = super.clone(prototype).also {
        it as XdUserProjectCustomField
        it.bundle = bundle
        it.defaultUsers.run {
            clear()
            addAll(defaultUsers)
        }
    }

    override fun clearDefaults() {
        defaultUsers.clear()
    }

    /**
     * Reads the value the bundle link held before this transaction's uncommitted changes, or null
     * if there was none.
     */
    override val oldBundle: XdUsersBundle?
        get() = AssociationSemantics.getOldValue(entity as TransientEntity, "bundle")?.toXd()

    override val defaultValues : Iterable<XdUser>
        get() = defaultUsers.asIterable()

    override val isSimple get() = false

    /**
     * A name the bundle cannot resolve gives null only if it matches nullValueText, ignoring case.
     * Any other unresolved text throws a constraint violation.
     */
    override fun createValueFromString(value: String): Any? {
        val user = bundle.findElement(value)

        return if (user == null) {
            if (value.equals(nullValueText, ignoreCase = true)) {
                null
            } else {
                throw ConstraintsValidationException(
                    UserConstraintValidationException("Can't create value for field $xdId from string $value", entity)
                )
            }
        } else {
            user
        }
    }

    override fun canSetValueString(value: String?): Boolean {
        // A null value passes only if the superclass accepts it. Any other string passes if the
        // superclass accepts it or the bundle can resolve it.
        return super.canSetValueString(value) || bundle.findElement(value ?: return false) != null
    }
}

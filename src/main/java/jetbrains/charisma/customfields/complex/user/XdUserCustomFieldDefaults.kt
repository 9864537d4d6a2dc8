/*
 * Holds the default settings of a user-type custom field: an optional user bundle and a set of
 * default users. clone copies these onto a new defaults entity for another prototype.
 * applyDefaults pushes them onto a project field and creates a named bundle when none is set.
 * updateBundle swaps the bundle and keeps only the defaults that still belong to it.
 */
package jetbrains.charisma.customfields.complex.user

import com.jetbrains.teamsys.dnq.association.AssociationSemantics

import jetbrains.charisma.customfields.common.UniqueBundleNameUtil
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.toMutableSet
import kotlinx.dnq.toXd
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N

class XdUserCustomFieldDefaults(entity: Entity) : XdCustomFieldDefaults(entity) {
    companion object : XdNaturalEntityType<XdUserCustomFieldDefaults>("UserCustomFieldDefaults", LegacyStoreContainer) {
        override fun new(init: XdUserCustomFieldDefaults.() -> Unit): XdUserCustomFieldDefaults {
            // Base initialisation runs before the caller's init block, so values set in the
            // caller's block win.
            return super.new { XdCustomFieldDefaults.doInit(this); init() }
        }

    }

    var bundle by xdLink0_1(XdUsersBundle)
    /**
     * Deleting a user only removes it from this set; the CLEAR policy does not block the deletion.
     */
    val defaultValues by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR)

    /**
     * Gives the bundle linked before the current transaction changed it, or null if none was
     * linked then.
     */
    override fun getOldBundle() = AssociationSemantics.getOldValue(entity as TransientEntity, "bundle")?.toXd<XdUsersBundle>()

    override fun clone(field: XdCustomFieldPrototype): XdCustomFieldDefaults {
        val result = XdUserCustomFieldDefaults.new()
        // The new entity is attached to the prototype before the base settings, bundle and users
        // are copied into it.
        field.defaults = result
        copyTo(result)
        result.bundle = bundle
        result.defaultValues.addAll(defaultValues)
        return result
    }

    override fun applyDefaults(field: XdProjectCustomField) {
        super.applyDefaults(field)

        (field as? XdUserProjectCustomField)?.let {
            // A project field always ends up with a bundle: without one here, a new bundle named
            // for that field is created.
            val fieldBundle = bundle ?: XdUsersBundle.new {
                name = generateBundleName(field)
            }
            it.bundle = fieldBundle
            // Clearing first makes the field's default users match this set exactly, rather than
            // adding to what it had.
            it.defaultUsers.clear()
            it.defaultUsers.addAll(defaultValues)
        }
    }

    fun generateBundleName(projectCustomField: XdProjectCustomField): String {
        return UniqueBundleNameUtil.generateUniqueBundleName(projectCustomField, bundle)
   }

    fun updateBundle(bundle: XdUsersBundle?) {
        // The old values are snapshotted because the next line empties the live link.
        val oldDefaultValues = defaultValues.toList()
        defaultValues.clear()
        this.bundle = bundle
        bundle?.let {
            val bundleUsers = it.users.toMutableSet()
            // Example: old defaults {a, b} and bundle users {b, c} leave {b}; a null bundle leaves
            // the defaults empty.
            bundleUsers.retainAll(oldDefaultValues)

            defaultValues.addAll(bundleUsers)
        }
    }
}

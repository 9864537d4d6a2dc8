/*
 * Persistent entity for a custom field prototype, the shared definition that projects attach
 * through XdProjectCustomField instances. Issue value reads and writes go to the
 * CustomFieldPrototypeImpl behind mpsType or to the field type, with values converted between Xd
 * wrappers and raw entities on the way in and out. Type changes, deletion and access checks all
 * work through the instances link, and the companion handles creation and lookups by name, id or
 * project and type.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.parser.AliasTokenizer
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.persistence.customfields.CustomFieldPrototypeImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.util.fromXdEntity
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import jetbrains.youtrack.refactoring.applySilently
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChild1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdStringProp

class XdCustomFieldPrototype(entity: Entity) : XdAbstractCustomFieldPrototype(entity) {
    var aliases: String? by xdStringProp()
    var defaultVisibility by xdBooleanProp()
    var autoAttached by xdBooleanProp()

    /**
     * Deleting the prototype cascades to its project instances, while deleting an instance only
     * removes it from this link.
     */
    val instances by xdLink0_N(XdProjectCustomField::prototype, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    var defaults: XdCustomFieldDefaults by xdChild1(XdCustomFieldDefaults::prototype)

    fun getValue(issue: XdIssue): Any? {
        // The raw entity returned by the implementation is rewrapped with toXdEntity, and a null
        // result stays null.
        return (mpsType as CustomFieldPrototypeImpl).getValue(issue.entity, this.entity)?.toXdEntity()
    }

    fun setValue(issue: XdIssue, value: Any?) {
        // The value is unwrapped with fromXdEntity before it is passed on, and a null value is
        // passed as null.
        return (mpsType as CustomFieldPrototypeImpl).setValue(issue.entity, value?.fromXdEntity(), this.entity)
    }

    fun setValues(issue: XdIssue, value: Iterable<Any>): Any {
        return (mpsType as CustomFieldPrototypeImpl).setValues(issue.entity, value.map { it.fromXdEntity() }, this.entity)
    }

    fun isMultiValue(): Boolean {
        return type.isMultiValue()
    }

    /**
     * For example, name "Priority" and id "12" give "Priority[12]".
     */
    val nameWithId: String
        get() = "$name[$id]"

    fun getProjectCustomField(project: XdProject): XdProjectCustomField? {
        // Returns the first instance whose project equals the given one, or null if the field is
        // not attached to that project.
        return instances.query(XdProjectCustomField::project eq project).firstOrNull()
    }

    /**
     * When element is null the type is never called and null is returned; otherwise the result is
     * Unit.
     */
    fun addValue(issue: XdIssue, element: XdEntity?): Unit? {
        return element?.let {
            type.addValue(issue.entity, this.entity, it.entity)
        }
    }

    fun removeValue(issue: XdIssue, valueToRemove: XdEntity?): Unit? {
        return valueToRemove?.let {
            type.removeValue(issue.entity, this.entity, it.entity)
        }
    }

    @ApiMethod(scopes = [ApiScope.PLUGIN])
    fun findOrCreateProjectCustomField(project: XdProject): XdProjectCustomField {
        // Whether an existing instance is found or a new one is made is left to the field type's
        // getProjectCustomField.
        return type.getProjectCustomField(project, this)
    }

    fun deleteField() {
        // Values are cleared on every project instance before the prototype is removed and the
        // changes are flushed, all inside applySilently.
        applySilently {
            instances.asSequence().forEach { it.clearValuesSafe() }
            doRemove()
            flush()
        }
    }

    fun doRemove() {
        // The removal record is created from this prototype before delete, while its data can
        // still be read.
        XdRemovedCustomFieldPrototype.new(this)
        delete()
    }

    fun changeType(type: XdCustomFieldType<*>) {
        // Teardown through this.type runs before typeName is reassigned, and registration then
        // uses the type parameter, so prefix trees and associations move from the old type to the
        // new one.
        this.type.removeFieldFromPrefixTrees(this)
        this.type.unregisterAssociation(this)
        this.typeName = customFieldTypesManager.getTypeName(type)
        type.registerAssociation(this)
        type.addFieldToPrefixTrees(this)
    }

    fun getAliases(startOrdinal: Int): Iterable<FieldAlias> {
        return AliasTokenizer(aliases).toFieldAliases(startOrdinal)
    }

    override fun isAccessible(operation: Operation, user: XdUser): Boolean =
            if (operation == Operation.READ) {
                user.hasPermission(Permission.ADMIN_READ_APP) ||
                        user.hasPermission(Permission.UPDATE_PROJECT) ||
                        instances.asSequence().any { it.isAccessible(operation) }
            } else {
                // Any operation other than READ on an auto-attached field needs ADMIN_UPDATE_APP.
                if (autoAttached) {
                    user.hasPermission(Permission.ADMIN_UPDATE_APP)
                } else {
                    // Otherwise the user must be able to update every non-archived project the
                    // field is attached to; all is true on an empty sequence, so a field attached
                    // only to archived projects, or to none, passes.
                    instances.mapDistinct(XdProjectCustomField::project).query(XdProject::archived ne true).asSequence().all { it.isAccessible(Operation.UPDATE, user) }
                }
            }

    companion object : XdLegacyEntityType<CustomFieldPrototypeImpl, XdCustomFieldPrototype>(), XdNaturalWrapper {
        /**
         * Name, typeName and empty defaults from the type are set before init runs, so init can
         * override them.
         */
        fun new(name: String, type: XdCustomFieldType<*>, init: XdCustomFieldPrototype.() -> Unit = {}): XdCustomFieldPrototype {
            return super.new {
                this.name = name
                this.typeName = customFieldTypesManager.getTypeName(type)
                this.defaults = type.createEmptyDefaults()
                init()
            }
        }

        override fun naturalWrap(entity: Entity): XdEntity = XdCustomFieldPrototype(entity)

        @ApiMethod(name = "findByNameOrLocalizedName", scopes = [ApiScope.PLUGIN])
        fun findPrototype(name: String): XdCustomFieldPrototype? {
            // An exact name match wins, and localizedName is tried only when no name matches.
            return query(XdCustomFieldPrototype::name eq name).firstOrNull()
                    ?: query(XdCustomFieldPrototype::localizedName eq name).firstOrNull()
        }

        fun findPrototypeById(id: String): XdCustomFieldPrototype? {
            return query(XdCustomFieldPrototype::id eq id).firstOrNull()
        }

        fun findPrototype(project: XdProject, type: XdCustomFieldType<*>): XdQuery<XdCustomFieldPrototype> {
            val typeName = customFieldTypesManager.getTypeName(type)
            // Yields each prototype of the given type among the project's fields once, even if
            // several project fields share it.
            return project.fields.query(XdProjectCustomField::prototype matches (XdCustomFieldPrototype::typeName eq typeName)).mapDistinct(XdProjectCustomField::prototype)
        }
    }
}

package jetbrains.charisma.customfields.complex.common

import javax.ws.rs.BadRequestException

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.common.EntityIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

/**
 * Metadata for bundled field.
 */
interface BundleIssueCustomField<ValueType : BundleElement> : EntityIssueCustomField<ValueType> {
    val projectCustomField: ProjectCustomField?

    override fun findDatabaseEntity(value: DatabaseEntity): ValueType? {
        // The POJO view is taken up front because the name branch reads the name through it.
        val valueAsPOJO = adapt(value as POJO, valueClass.java) as BundleElement
        // An id wins over a name when both are provided.
        return when {
            value.provides(DatabaseEntity::id) -> super<EntityIssueCustomField>.findDatabaseEntity(value)
            value.provides(BundleElement::name) -> {
                // Lookup by name needs a project field with a bundle; otherwise this throws. An
                // unknown name yields null rather than an error.
                projectCustomField!!.xdEntity.bundle!!
                        .findElement(valueAsPOJO.name)
                        ?.let { XodusDatabase.wrap(valueClass.java, it.entity) as ValueType }
            }
            else -> throw BadRequestException(Localization.norNameOrIdWereProvided())
        }
    }

    /**
     * Uses the same id-before-name precedence as findDatabaseEntity. A value with neither is
     * rejected as a bad request.
     */
    override fun tryGetIdentificator(value: DatabaseEntity): String {
        val valueAsPOJO = adapt(value as POJO, valueClass.java) as BundleElement
        return when {
            value.provides(DatabaseEntity::id) -> value.id
            value.provides(BundleElement::name) -> valueAsPOJO.name
            else -> throw BadRequestException(Localization.norNameOrIdWereProvided())
        }
    }

    override fun assertCanAccess(entity: ValueType?) {
        super.assertCanAccess(entity)
    }

    @Deprecated("Use doFind without parent instead", ReplaceWith("doFind(value)"))
    override fun doFind(parent: Issue, value: ValueType): ValueType? {
        return super<EntityIssueCustomField>.doFind(parent, value)
    }

    override fun doFind(parent: Issue, value: DatabaseEntity, clazz: Class<out ValueType>): ValueType? {
        return super<EntityIssueCustomField>.doFind(parent, value, clazz)
    }

    override fun doFind(value: ValueType): ValueType? {
        return super.doFind(value)
    }

    override fun find(value: ValueType): ValueType? {
        return super.find(value)
    }
}

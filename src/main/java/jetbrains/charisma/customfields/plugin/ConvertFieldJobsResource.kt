/*
 * REST endpoint under admin/convertFieldJobs that runs a converter on a custom field when a job is
 * submitted. doApply first requires the converter and field references and their ids. It then
 * picks the converter by name among those found for the field's type, checks update access on the
 * field, converts the prototype and returns a new job naming the converter and the resulting
 * prototype.
 */
package jetbrains.charisma.customfields.plugin

import javax.ws.rs.NotFoundException
import javax.ws.rs.Path

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.customfields.rest.FieldConverter
import jetbrains.gap.resource.components.EditComponent
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.require

import kotlinx.dnq.toXd

@Path("admin/convertFieldJobs")
class ConvertFieldJobsResource : EditComponent<ConvertFieldJob> {
    override fun getBaseType() = ConvertFieldJob::class

    override fun doApply(entity: ConvertFieldJob): ConvertFieldJob {
        entity.require(ConvertFieldJob::converter)
        entity.require(ConvertFieldJob::field)
        entity.converter.require(FieldConverter::id)
        entity.field.require(CustomField::id)

        val converterId = entity.converter.id
        val field = entity.field.find<CustomField>()
        // Only the converter whose name equals the submitted converter id is chosen; no match
        // raises a not-found error with a localized message.
        val converter = customFieldConverters.findConverters(field.xdEntity.type)
                .find { it.name == converterId } ?:
                throw NotFoundException(Localization.noConverterForId(converterId))

        field.assertUpdateAccess();
        // The conversion happens before the job is built.
        val newPrototype = converter.convert(field.entity.toXd<XdCustomFieldPrototype>())
        return ConvertFieldJob().apply {
            this.converter = FieldConverter(converter)
            this.field = XodusDatabase.wrap(CustomField::class.java, newPrototype.entity)
        }
    }

    /**
     * Empty, so the resource adds no access check of its own; the field's update access is checked
     * in doApply.
     */
    override fun assertUpdateAccess() {}
}

/*
 * A Spring bean named customFieldsExporterFactory that builds a new CustomFieldsExporterImpl for
 * each issue set it is given.
 */
package jetbrains.charisma.customfields.export

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.misc.CustomFieldsExporter
import jetbrains.youtrack.misc.CustomFieldsExporterFactory
import org.springframework.stereotype.Component

@Component("customFieldsExporterFactory")
class CustomFieldsExporterFactoryImpl : CustomFieldsExporterFactory {
    /**
     * All column selection happens in the exporter's constructor, during this call.
     */
    override fun createExporter(issues: Iterable<XdIssue>): CustomFieldsExporter {
        return CustomFieldsExporterImpl(issues)
    }
}

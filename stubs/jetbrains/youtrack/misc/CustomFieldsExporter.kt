// Stand-in for the host's issue export (jetbrains.youtrack.misc): the custom-field columns of an export.
package jetbrains.youtrack.misc

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface CustomFieldsExporter {
    fun writeHeader(writer: DataExportWriter)
    fun writeValues(issue: XdIssue, writer: DataExportWriter)
}

interface CustomFieldsExporterFactory {
    fun createExporter(issues: Iterable<XdIssue>): CustomFieldsExporter
}

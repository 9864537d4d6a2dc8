// Stand-in for the host's reports API (jetbrains.youtrack.api.reports): one cell after another of an export row.
package jetbrains.youtrack.api.reports

interface DataExportWriter {
    fun writeString(value: String?)
    fun writeInteger(value: Int?)
    fun writeFloat(value: Float?)
    /** An instant in epoch milliseconds. */
    fun writeDate(value: Long?)
    fun writeEmptyValue()
}

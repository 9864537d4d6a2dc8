// Stand-in for the host's issue link kinds (jetbrains.charisma.links.persistent): link directions and the
// predefined (translatable) link types with the texts of both directions.
package jetbrains.charisma.links.persistent

import java.util.Locale

enum class LinkDirection { OUTWARD, INWARD, BOTH }

enum class SuppliedIssueLink(val typeName: String, private val sourceToTarget: String, private val targetToSource: String) {
    RELATES("Relates", "relates to", "relates to"),
    DEPEND("Depend", "depends on", "is required for"),
    DUPLICATE("Duplicate", "duplicates", "is duplicated by"),
    SUBTASK("Subtask", "parent for", "subtask of");

    /** Only English texts are known here. */
    fun getSourceToTarget(locale: Locale): String = sourceToTarget

    fun getTargetToSource(locale: Locale): String = targetToSource

    companion object {
        @JvmStatic
        fun getByName(name: String): SuppliedIssueLink =
            values().firstOrNull { it.typeName == name } ?: throw IllegalArgumentException("No supplied link type $name")
    }
}

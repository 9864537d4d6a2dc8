/*
 * Contract that lists the usages found for a given custom field.
 */
package jetbrains.charisma.customfields.rest

interface CustomFieldUsagesAnalyzer {

    fun getUsages(field: CustomField): Collection<CustomFieldUsage>
}

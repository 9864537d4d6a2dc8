package jetbrains.charisma.customfields.rest

import javax.inject.Inject

import org.springframework.stereotype.Service

@Service
class CustomFieldUsagesProvider {

    @Inject
    var analyzers: Collection<CustomFieldUsagesAnalyzer> = emptyList()

    fun getCustomFieldUsages(field: CustomField): Iterable<CustomFieldUsage> {
        val result = mutableListOf<CustomFieldUsage>()
        analyzers.forEach {
            result.addAll(it.getUsages(field))
        }
        return result
    }

}

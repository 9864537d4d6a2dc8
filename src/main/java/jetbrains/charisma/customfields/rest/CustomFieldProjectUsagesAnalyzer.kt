package jetbrains.charisma.customfields.rest

import kotlinx.dnq.query.asIterable
import org.springframework.stereotype.Component

// A field is used by each project it is attached to
@Component
class CustomFieldProjectUsagesAnalyzer : CustomFieldUsagesAnalyzer {
    override fun getUsages(field: CustomField): Collection<CustomFieldUsage> =
        field.xdEntity.instances.asIterable().map { CustomFieldProjectUsage(wrapProjectField(it.entity)) }
}

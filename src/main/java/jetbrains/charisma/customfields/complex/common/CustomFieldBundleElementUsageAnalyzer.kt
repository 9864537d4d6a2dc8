/*
 * Finds the custom fields whose bundle defaults list a given bundle element as a default value.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.exodus.query.LinkEqual
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.springframework.stereotype.Service

@Service
class CustomFieldBundleElementUsageAnalyzer : BundleElementUsagesAnalyzer {
    /**
     * Selects the distinct prototype links of BundleCustomFieldDefaults entities whose
     * defaultValues link holds the element, then wraps each as a CustomField paired with the
     * element.
     */
    override fun getUsages(element: BundleElement): Collection<BundleElementUsage> = QueryOperations.selectDistinct(QueryOperations.query("BundleCustomFieldDefaults", LinkEqual("defaultValues", element.entity)), "prototype")
            .map({ XodusDatabase.wrap(CustomField::class.java, it) }).map({ CustomFieldDefaultsBundleElementUsage(element, it) });
}

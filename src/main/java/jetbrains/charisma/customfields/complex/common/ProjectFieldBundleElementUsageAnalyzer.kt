/*
 * A Spring service that reports one project field usage for each project field that uses the
 * element's bundle.
 */
package jetbrains.charisma.customfields.complex.common

import org.springframework.stereotype.Service

@Service
class ProjectFieldBundleElementUsageAnalyzer : BundleElementUsagesAnalyzer {
    override fun getUsages(element: BundleElement): Collection<BundleElementUsage> {
        return element.bundle!!.usagesInProjectFields.map { ProjectFieldBundleElementUsage(element, it) }
    }
}

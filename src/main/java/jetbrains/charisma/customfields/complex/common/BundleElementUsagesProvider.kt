/*
 * Collects a bundle element's usages by asking each injected analyzer and concatenating their
 * results, in the order the collection iterates.
 */
package jetbrains.charisma.customfields.complex.common

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class BundleElementUsagesProvider {
    /**
     * With no analyzer beans, the empty default stays and every lookup returns an empty list.
     */
    @Autowired(required = false)
    var analyzers: Collection<BundleElementUsagesAnalyzer> = listOf()

    fun getBundleElementUsages(element: BundleElement): Iterable<BundleElementUsage> {
        val result = arrayListOf<BundleElementUsage>()
        for (analyzer in analyzers) {
            result.addAll(analyzer.getUsages(element))
        }
        return result
    }
}

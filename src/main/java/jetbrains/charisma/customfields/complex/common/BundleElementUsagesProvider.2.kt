package jetbrains.charisma.customfields.complex.common

import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service public class BundleElementUsagesProvider() {
    @Autowired(required = false)
    var analyzers: Collection<BundleElementUsagesAnalyzer> = emptyList()

    public fun getBundleElementUsages(element: BundleElement): Iterable<BundleElementUsage> {
        val result = ArrayList<BundleElementUsage>()
        analyzers.forEach { result.addAll(it.getUsages(element)) }
        return result
    }
}

public fun getBundleElementUsagesProvider(): BundleElementUsagesProvider {
  return ServiceLocator.getBean("bundleElementUsagesProvider") as BundleElementUsagesProvider
}

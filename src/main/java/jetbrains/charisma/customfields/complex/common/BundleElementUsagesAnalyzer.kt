/*
 * Contract for collecting a bundle element's usages, each of which can be removed.
 */
package jetbrains.charisma.customfields.complex.common

public interface BundleElementUsagesAnalyzer {
    public fun getUsages(element: BundleElement): Collection<BundleElementUsage>
}

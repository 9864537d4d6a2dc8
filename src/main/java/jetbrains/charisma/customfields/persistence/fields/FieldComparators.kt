/*
 * Comparators that order bundle values by name, by version-like name, or by release or assemble
 * date, plus sort, which stores a bundle's order as ordinals. The two date comparators cast both
 * values, so they fit only bundles of versions or builds.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.persistence.fields.XdBundleSortingProperty.Companion.compareByDate

fun nameComparator(): Comparator<XdField> = Comparator { o1, o2 -> o1.name.compareTo(o2.name) }

// "1.10.2" after "1.9": numbers compare as numbers, the other parts as text
fun semVerComparator(): Comparator<XdField> = Comparator { o1, o2 ->
    val parts1 = semVerParts(o1.name)
    val parts2 = semVerParts(o2.name)
    for (i in 0 until minOf(parts1.size, parts2.size)) {
        val n1 = parts1[i].toLongOrNull()
        val n2 = parts2[i].toLongOrNull()
        val result = if (n1 != null && n2 != null) n1.compareTo(n2) else parts1[i].compareTo(parts2[i])
        if (result != 0) return@Comparator result
    }
    // With all shared parts equal, the longer list sorts later, so "1.2-rc" (parts 1, 2, rc)
    // follows "1.2".
    parts1.size.compareTo(parts2.size)
}

/**
 * Keeps runs of digits and runs of other characters; dots, hyphens and plus signs only separate
 * the parts.
 */
private fun semVerParts(name: String) = Regex("\\d+|[^\\d.\\-+]+").findAll(name).map { it.value }.toList()

/**
 * A missing release date counts as 0 when passed to compareByDate.
 */
fun releaseDateComparator(): Comparator<XdField> = Comparator { o1, o2 ->
    compareByDate(o1, o2, (o1 as XdProjectVersion).releaseDate ?: 0, (o2 as XdProjectVersion).releaseDate ?: 0)
}

fun assembleDateComparator(): Comparator<XdField> = Comparator { o1, o2 ->
    compareByDate(o1, o2, (o1 as XdBuild).assembleDate ?: 0, (o2 as XdBuild).assembleDate ?: 0)
}

// gives the values of a bundle their ordinals in the order of its sorting
fun sort(bundle: XdFieldBundle<*>?) {
    // A null bundle, or one without sorting, is left unchanged.
    val sorting = bundle?.sorting ?: return
    sorting.property.sort(bundle.children, !sorting.desc).forEachIndexed { i, field -> field.ordinal = i }
}

@JvmName("sortBundle")
fun XdFieldBundle<*>.sort() = sort(this)

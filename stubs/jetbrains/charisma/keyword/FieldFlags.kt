// Stand-in for the host's query-language fields (jetbrains.charisma.keyword): flags of a field that subclasses
// override as Kotlin properties (`override val isDefaultAscSorting`).
package jetbrains.charisma.keyword

interface FieldFlags {
    /** True when issues can be grouped by the field's values (dates). */
    val isAggregateable: Boolean

    /** True when "sort by" the field sorts ascending unless told otherwise. */
    val isDefaultAscSorting: Boolean
}

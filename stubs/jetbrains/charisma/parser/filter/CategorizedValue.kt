// Stand-in for the host's query-language values (jetbrains.charisma.parser.filter): the value a value stands
// for in a categorized context; a Kotlin property, so that values override it as `override val categorizedSynonym`.
package jetbrains.charisma.parser.filter

interface CategorizedValue {
    val categorizedSynonym: BaseFieldValue<*>
}

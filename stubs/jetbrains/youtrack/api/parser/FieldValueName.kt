// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): the text of a value as typed in
// queries. A Kotlin property, so that values override it as `override val name`.
package jetbrains.youtrack.api.parser

interface FieldValueName {
    val name: String?
}

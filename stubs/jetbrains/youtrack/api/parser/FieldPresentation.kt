// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): the name of a field as shown in
// queries and commands. A Kotlin property, so that fields override it as `override val presentation`.
package jetbrains.youtrack.api.parser

interface FieldPresentation {
    val presentation: String
}

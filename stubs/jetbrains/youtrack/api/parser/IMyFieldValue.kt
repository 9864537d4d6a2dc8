// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): the value "me", the current user.
package jetbrains.youtrack.api.parser

interface IMyFieldValue<T> : IFieldValue<T> {
    /** The user "me" stands for: the logged-in user (the guest when nobody is logged in). */
    val user: T
}

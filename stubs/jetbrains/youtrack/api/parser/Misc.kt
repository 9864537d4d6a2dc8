// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): the suggestion context, date
// grouping (for "group by" a date field) and the error of a query too heavy to run.
package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.IContext

/** The context of one suggestion request. */
interface LocalContext {
    val globalContext: IContext

    /** The fields already typed before the value being suggested (the field the value is for comes first). */
    val fields: List<IField> get() = emptyList()
}

/** Groups the values of a date field (by day, week, month ...): the group of a timestamp. */
interface DateGrouping {
    fun period(value: Long?): IFieldValue<*>
}

/** Thrown when a query would be too slow; [message] is the localized message object. */
class HeavyRequestException(val messageObject: Any) : RuntimeException(messageObject.toString())

/*
 * Resource factory that serves an issue's list of custom fields as an in-memory read-only
 * sequence, optionally narrowed by a filter.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.globalSettings.InMemorySequenceResource
import jetbrains.gap.resource.components.ReadOnlyResourceFactory

import kotlin.reflect.KProperty1

/** Serves the custom fields of an issue (read-only list; a field is found by its id). */
object IssueCustomFieldResourceFactory : ReadOnlyResourceFactory<Issue, List<IssueCustomField>> {
    override fun getSubResourceForEntity(
            parent: Issue,
            property: KProperty1<Issue, List<IssueCustomField>>,
            filter: ((Issue, Any) -> Boolean)?
    ): Any? = object : InMemorySequenceResource<IssueCustomField>() {
        // Read on each call, so the sequence reflects the issue at request time; a null filter
        // keeps every field.
        override fun getAll(): Sequence<IssueCustomField> =
                property.get(parent).asSequence().filter { filter?.invoke(parent, it) ?: true }
    }
}

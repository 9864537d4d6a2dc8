/*
 * Returns fixed text introducing the resource that reads each project's settings for a custom
 * field; the builder argument is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CustomFieldRestDocClosure1x1x23x2x1 : (GapDocStringBuilder) -> String {
    override operator fun invoke(doc: GapDocStringBuilder): String =
        "This resource lets you read a so called instances of the custom fields - settings of the custom field in each project that uses it."
}

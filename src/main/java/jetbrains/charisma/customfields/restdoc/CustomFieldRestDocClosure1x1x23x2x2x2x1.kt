/*
 * Returns a constant example request string that lists a field's per-project settings and names
 * the properties to return.
 */
package jetbrains.charisma.customfields.restdoc

internal object CustomFieldRestDocClosure1x1x23x2x2x2x1 : () -> String {
    override operator fun invoke(): String =
            "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-8/instances?fields=field(name,id),project(id,name),canBeEmpty,emptyFieldText,isPublic,ordinal"
}

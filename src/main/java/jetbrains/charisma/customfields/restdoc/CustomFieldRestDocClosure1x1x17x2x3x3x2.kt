/*
 * Returns a constant example request string that reads one field's defaults and selects which
 * properties to return.
 */
package jetbrains.charisma.customfields.restdoc

internal object CustomFieldRestDocClosure1x1x17x2x3x3x2: () -> String {
    override operator fun invoke(): String =
            "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-8/fieldDefaults?fields=canBeEmpty,emptyFieldText,isPublic,parent(id,name)"
}

/*
 * Returns a constant sample request URI that reads a field's defaults and uses its fields
 * parameter to limit the response.
 */
package jetbrains.charisma.customfields.restdoc

object CustomFieldRestDocClosure1x1x17x2x2x3x1 : Function0<String> {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-8/fieldDefaults?fields=canBeEmpty,emptyFieldText,isPublic,parent(id,name)"
    }
}

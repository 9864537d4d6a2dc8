/*
 * Returns the update request JSON, read from outer.doc.docContainer each time this function is
 * invoked.
 */
package jetbrains.charisma.customfields.restdoc

internal class CustomFieldRestDocSpecialInlinedResourceLambda1x3x2x1(outer: UpdateCustomFieldSample) : () -> String {
    private val outer = outer
    override fun invoke(): String = outer.doc.docContainer.readFile("update-customFields-id-request.json")
}

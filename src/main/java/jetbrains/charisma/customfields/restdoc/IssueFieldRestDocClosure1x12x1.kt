/*
 * A no-argument function that always returns the fixed type name MultiValueIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

internal object IssueFieldRestDocClosure1x12x1 : () -> String {
    override fun invoke(): String = "MultiValueIssueCustomField"
}

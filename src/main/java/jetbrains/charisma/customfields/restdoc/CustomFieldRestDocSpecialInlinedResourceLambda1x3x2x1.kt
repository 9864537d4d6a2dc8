package jetbrains.charisma.customfields.restdoc

internal class CustomFieldRestDocSpecialInlinedResourceLambda1x3x2x1(outer: UpdateResourceSample) : () -> String {
    private val outer = outer
    override fun invoke(): String = outer.outer.container.readFile("update-customFields-id-request.json")
}

/*
 * Returns a fixed description of the attach operation. The escaped dollar sign keeps the text
 * literal rather than making it a Kotlin string template.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x11x3x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Attach the custom field to the project. `field` and `\$type` properties must be provided."
    }
}

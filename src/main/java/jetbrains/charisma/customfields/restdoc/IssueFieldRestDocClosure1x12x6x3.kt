/*
 * Returns Unit and works only by side effect on the given builder: inside with(returnTypeDoc), the
 * +"..." expression calls a unaryPlus operator resolved against that builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueFieldRestDocClosure1x12x6x3 : (GapDocStringBuilder) -> Unit {
    override fun invoke(returnTypeDoc: GapDocStringBuilder) {
        with(returnTypeDoc) {
            +"Array of values. Value's types are"
        }
    }
}

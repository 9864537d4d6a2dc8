package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.parser.Suggestion

/** A suggested custom-field value; knows (lazily) the prototype of the field the value would go to. */
open class BaseCustomFieldValueSuggestion(option: String, description: String?) : Suggestion(option, description) {
    private var prototypeFind: (() -> XdCustomFieldPrototype?)? = null

    /** The prototype of the field the value belongs to in the suggestion's context, if there is one. */
    val prototype: XdCustomFieldPrototype? by lazy { prototypeFind?.invoke() }

    fun setPrototypeFind(prototypeFind: () -> XdCustomFieldPrototype?) {
        this.prototypeFind = prototypeFind
    }
}

/*
 * Supplies extra parser tree keys for a fixed group of predefined user-related fields and returns
 * null for any other field. Spring injects the two keys, and init then builds the field set, so
 * getAdditionalTreeKeys needs init to have run first. Before that, reading the lateinit set
 * throws.
 */
package jetbrains.charisma.customfields.complex.user.parser

import javax.annotation.PostConstruct

import jetbrains.charisma.keyword.getPredefinedFieldBy
import jetbrains.charisma.keyword.getPredefinedFieldCommentedBy
import jetbrains.charisma.keyword.getPredefinedFieldMentions
import jetbrains.charisma.keyword.getPredefinedFieldReactionFrom
import jetbrains.charisma.keyword.getPredefinedFieldUpdatedBy
import jetbrains.charisma.keyword.getPredefinedFieldVotedBy
import jetbrains.charisma.parser.MyTreeKey
import jetbrains.charisma.parser.UserTreeKey
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.FieldTreeKeyExtender
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.parser.api.PrefixIterableKey

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
public class UserTreeKeyExtender : FieldTreeKeyExtender {
    /**
     * Set only by init. It holds up to six fields, with fewer if any getters return equal fields.
     */
    lateinit var userFields: Set<IField>

    @Autowired
    lateinit var userTreeKey: UserTreeKey

    @Autowired
    lateinit var myTreeKey: MyTreeKey

    @PostConstruct
    fun init() {
        userFields = setOf(
                getPredefinedFieldUpdatedBy(),
                getPredefinedFieldCommentedBy(),
                getPredefinedFieldBy(),
                getPredefinedFieldVotedBy(),
                getPredefinedFieldMentions(),
                getPredefinedFieldReactionFrom()
        )
    }

    override fun getAdditionalTreeKeys(field: IField, ctx: IContext): Iterable<PrefixIterableKey<*>>? {
        // The membership test relies on the fields' equals and hashCode.
        if (field in userFields) {
            // myTreeKey is offered for every matching field, and userTreeKey is added only when
            // the context can read users.
            return if (ctx.canReadUsers()) {
                listOf(myTreeKey, userTreeKey)
            } else {
                listOf(myTreeKey)
            }
        }
        return null
    }
}

/*
 * Offers the user group tree key as an extra tree key for five predefined keyword fields. Spring
 * injects the tree key and calls setUp after construction, and setUp fills the field set. Before
 * setUp runs, groupFields is uninitialized, so getAdditionalTreeKeys would throw
 * UninitializedPropertyAccessException.
 */
package jetbrains.charisma.customfields.complex.group.parser

import javax.annotation.PostConstruct

import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.keyword.predefinedFieldUpdatedBy
import jetbrains.charisma.keyword.predefinedFieldVotedBy
import jetbrains.charisma.keyword.predefinedFieldVisibleTo
import jetbrains.charisma.parser.UserGroupTreeKey
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.FieldTreeKeyExtender
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.parser.api.PrefixIterableKey

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class GroupTreeKeyExtender : FieldTreeKeyExtender {
    /**
     * Matched with contains, so lookups rely on the fields' equals.
     */
    lateinit var groupFields: Set<IField>

    @Autowired
    lateinit var userGroupTreeKey: UserGroupTreeKey

    /**
     * Runs once, after injection.
     */
    @PostConstruct
    fun setUp() {
        groupFields = setOf(
            predefinedFieldUpdatedBy,
            predefinedFieldCommentedBy,
            predefinedFieldBy,
            predefinedFieldVotedBy,
            predefinedFieldVisibleTo
        )
    }

    // Fields that accept user groups get the group tree key as an extra completion source
    override fun getAdditionalTreeKeys(field: IField, ctx: IContext): Iterable<PrefixIterableKey<*>>? {
        // Other fields get null rather than an empty list.
        return if (groupFields.contains(field)) listOf(userGroupTreeKey) else null
    }
}

/*
 * Issue field value that holds an Int and shows it as its decimal text. The companion turns two
 * range bounds into an ordered pair.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValue
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.parser.IFieldValue

open class IntegerFieldValue(value: Int, description: String) : SimpleIssueFieldValue<Int>(value, value.toString(), description, 0), ICommandExecutorFactory {

    companion object {
        fun getRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>): Pair<Int, Int>? {
            if (leftBound !is IntegerFieldValue && leftBound !is OpenRangeFieldValue ||
                    rightBound !is IntegerFieldValue && rightBound !is OpenRangeFieldValue) return null
            // An open bound becomes the widest Int limit, and reversed bounds are swapped, so
            // 10..3 gives (3, 10). The result is null when either bound is neither an integer nor
            // an open range.
            val left = (leftBound as? IntegerFieldValue)?.fieldValue ?: Int.MIN_VALUE
            val right = (rightBound as? IntegerFieldValue)?.fieldValue ?: Int.MAX_VALUE
            return if (left > right) {
                Pair(right, left)
            } else {
                Pair(left, right)
            }
        }
    }

}

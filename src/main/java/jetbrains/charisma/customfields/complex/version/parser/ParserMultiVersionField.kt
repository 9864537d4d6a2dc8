/*
 * Parser for multi-version custom fields that accepts group keywords, such as the released
 * keyword, alongside ordinary bundle values.
 */
package jetbrains.charisma.customfields.complex.version.parser

import jetbrains.charisma.customfields.complex.common.parser.GroupField
import jetbrains.charisma.customfields.complex.common.parser.ParserMultiBundleField
import jetbrains.charisma.customfields.complex.version.multiVersionFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdProject

open class ParserMultiVersionField(customFieldPrototype: XdCustomFieldPrototype) :
        ParserMultiBundleField(customFieldPrototype, multiVersionFieldType) {

    /**
     * A GroupField value is accepted before the base checks on context, activity or projects run,
     * and any other value goes to the bundle field's rules.
     */
    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        return value is GroupField || super.acceptsFieldValue(context, activity, projects, value)
    }
}

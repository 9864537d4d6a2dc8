/*
 * Base class for user-typed custom fields that supplies the parser pieces for those fields: a
 * standalone field object and a keyword installer that builds one ParserUserField for each
 * prototype. Both pass this field type on to the parser classes.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.user.parser.ParserAloneUserField
import jetbrains.charisma.customfields.complex.user.parser.ParserUserField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.keyword.BaseField

abstract class XdUserFieldType<V : Any> : UserFieldType<V>() {

    override fun createAloneCustomField(): BaseField = ParserAloneUserField(this)

    protected override fun createInstaller(isMultivalue: Boolean): CustomFieldKeyWordInstaller<*> {
        return object : CustomFieldKeyWordInstaller<ParserUserField>(this@XdUserFieldType) {
            /**
             * The anonymous installer captures isMultivalue, so every field it builds shares the
             * flag that createInstaller was given.
             */
            override fun toField(entity: XdCustomFieldPrototype): ParserUserField = ParserUserField(entity, isMultivalue, this@XdUserFieldType)
        }
    }

}

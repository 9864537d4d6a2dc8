/*
 * Supplies the predefined subsystem field, backed by an owned-field bundle. Unlike the state
 * field, it has no default value and allows an empty value. Its defaults carry the empty-field
 * text as the text shown for a null value. init sets its position and localization ids, including
 * an aliases id that the state field does not set.
 */
package jetbrains.charisma.customfields.predefined

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.ownedField.singleOwnedFieldType
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.customfields.plugin.XdCustomFieldType

import org.springframework.stereotype.Component

@Component("issueSubsystem")
public class IssueSubsystemSuppliedField : BaseBundleSuppliedField() {

    public override val defaultValueName: String?
        get() = null

    override val canHaveNullValue: Boolean
        get() = true

    protected override val customFieldType: XdCustomFieldType<*>
        get() = singleOwnedFieldType

    public override fun createDefaults(): XdBundleCustomFieldDefaults {
        // Uses emptyFieldText so that an unset subsystem shows that text.
        return XdBundleCustomFieldDefaults.new { this.nullValueText = this@IssueSubsystemSuppliedField.emptyFieldText }
    }

    @PostConstruct
    fun init() {
        ordinal = 4
        emptyFieldTextLocalizationId = Localization.noSubsystem
        fieldNameLocalizationId = Localization.subsystemName
        aliasesLocalizationId = Localization.subsystemAliases
    }

    protected override fun createBundle(name: String): XdFieldBundle<*> {
        // The new bundle starts with no values, unlike the states bundle, which is filled on
        // creation.
        return XdOwnedFieldBundle.new { this.name = name }
    }

    protected override fun bundleMatchesType(bundle: XdBundle<*>): Boolean {
        // Only an owned-field bundle can back this field.
        return bundle is XdOwnedFieldBundle
    }
}

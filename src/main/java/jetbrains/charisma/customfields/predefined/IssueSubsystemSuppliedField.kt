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

    public override fun getDefaultValueName(): String? {
        return null
    }

    protected override fun getCanHaveNullValue(): Boolean {
        return true
    }

    protected override fun getCustomFieldType(): XdCustomFieldType<*> {
        return singleOwnedFieldType
    }

    public override fun createDefaults(): XdBundleCustomFieldDefaults {
        return XdBundleCustomFieldDefaults.new { this.nullValueText = this@IssueSubsystemSuppliedField.getEmptyFieldText() }
    }

    @PostConstruct
    fun init() {
        setOrdinal(4)
        setEmptyFieldTextLocalizationId(Localization.noSubsystem)
        setFieldNameLocalizationId(Localization.subsystemName)
        setAliasesLocalizationId(Localization.subsystemAliases)
    }

    protected override fun createBundle(name: String): XdFieldBundle<*> {
        return XdOwnedFieldBundle.new { this.name = name }
    }

    protected override fun bundleMatchesType(bundle: XdBundle<*>): Boolean {
        return bundle is XdOwnedFieldBundle
    }
}

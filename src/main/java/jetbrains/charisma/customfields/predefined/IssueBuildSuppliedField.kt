/*
 * Spring component "issueFixBuild" that defines the predefined single-build field, whose values
 * come from a builds bundle. The field may be empty and has no default value. It is hidden by
 * default and sorts seventh among predefined fields.
 */
package jetbrains.charisma.customfields.predefined

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.build.singleBuildFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.plugin.XdCustomFieldType

import org.springframework.stereotype.Component

@Component("issueFixBuild")
class IssueBuildSuppliedField : BaseBundleSuppliedField() {

    override val customFieldType: XdCustomFieldType<*>
        get() = singleBuildFieldType
    /**
     * Together with the null default value name below, this lets issues leave the build field
     * unset.
     */
    override val canHaveNullValue: Boolean
        get() = true
    override val defaultValueName: String?
        get() = null

    /**
     * The new bundle carries only the given name; unlike the priority field, no values are added
     * to it.
     */
    override fun createBundle(name: String): XdBuildsBundle = XdBuildsBundle.new {
        this.name = name
    }

    /**
     * Only a builds bundle fits this field type; any other bundle kind is rejected.
     */
    override fun bundleMatchesType(bundle: XdBundle<*>): Boolean = bundle is XdBuildsBundle

    override fun createDefaults(): XdBundleCustomFieldDefaults {
        return XdBundleCustomFieldDefaults.new {
            nullValueText = emptyFieldText
        }
    }

    /**
     * Called by Spring after construction. visibleByDefault false keeps the field out of default
     * views until it is enabled.
     */
    @PostConstruct
    fun init() {
        ordinal = 7
        visibleByDefault = false
        emptyFieldTextLocalizationId = Localization.noFixedInBuild
        fieldNameLocalizationId = Localization.fixedInBuildName
        aliasesLocalizationId = Localization.fixedInBuildAliases
        fieldBundleLocalizationId = Localization.fixedInBuildBundleName
    }
}

/*
 * A Spring component registered as oldRestBundleService that connects the old REST API to bundle
 * data. urlOf turns a bundle into its admin URL, and BundleElementRef reaches it through the
 * oldRestBundleService accessor to fill its url attribute. newFieldBean works the other way: it
 * wraps a stored field entity in the serializable bean that matches its kind, and callers get an
 * untyped result.
 */
package jetbrains.charisma.customfields.oldRest

import jetbrains.charisma.customfields.oldRest.build.BuildBean
import jetbrains.charisma.customfields.oldRest.enumeration.EnumFieldBean
import jetbrains.charisma.customfields.oldRest.ownedEnum.OwnedFieldBean
import jetbrains.charisma.customfields.oldRest.state.StateBean
import jetbrains.charisma.customfields.oldRest.versions.ProjectVersionBean
import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.oldRest.OldRestBundleService

import kotlinx.dnq.toXd

import org.springframework.stereotype.Component

import webr.framework.url.UrlUtil

@Component("oldRestBundleService")
class OldRestBundleServiceImpl : OldRestBundleService {
    fun urlOf(bundle: XdBundle<*>): UrlUtil.Url {
        // Enum field bundles map to the plain "bundle" path. Any bundle kind not listed throws
        // IllegalStateException, naming the entity's type.
        val subResource = when (bundle) {
            is XdBuildsBundle -> "buildBundle"
            is XdEnumFieldsBundle -> "bundle"
            is XdOwnedFieldBundle -> "ownedFieldBundle"
            is XdStatesBundle -> "stateBundle"
            is XdUsersBundle -> "userBundle"
            is XdProjectVersionsBundle -> "versionBundle"
            else -> throw java.lang.IllegalStateException("unsupported type ${bundle.entity.type}")
        }
        // For a states bundle named Open, the path elements are admin, customfield, stateBundle
        // and then Open.
        return UrlUtil.getRestPathUri("admin", "customfield", subResource)
            .addPathElements(bundle.name)
            .addQueryParameters()
    }

    /**
     * Returns null for a null entity and for any field kind that has no bean below. Checks run top
     * to bottom, so the first matching kind decides which bean is built.
     */
    override fun newFieldBean(field: Entity?): Any? {
        if (field == null) return null
        val xdField: XdField = field.toXd()
        return when (xdField) {
            is XdBuild -> BuildBean(xdField)
            is XdEnumField -> EnumFieldBean(xdField)
            is XdOwnedField -> OwnedFieldBean(xdField)
            is XdState -> StateBean(xdField)
            is XdProjectVersion -> ProjectVersionBean(xdField)
            else -> null
        }
    }
}

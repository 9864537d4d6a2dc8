// Stand-in for the host's wiring of the REST wrappers of field types (its Spring XML): for each field type, the REST
// classes of its project fields, defaults and issue fields (the user types use the module's UserTypeAware).
package jetbrains.charisma.rest.host

import jetbrains.charisma.customfields.complex.build.*
import jetbrains.charisma.customfields.complex.enumeration.*
import jetbrains.charisma.customfields.complex.group.*
import jetbrains.charisma.customfields.complex.ownedField.*
import jetbrains.charisma.customfields.complex.state.*
import jetbrains.charisma.customfields.complex.user.UserTypeAware
import jetbrains.charisma.customfields.complex.version.*
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.simple.common.SimpleIssueCustomField
import jetbrains.charisma.customfields.simple.common.SimpleProjectCustomField
import jetbrains.charisma.customfields.simple.integer.DateIssueCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.charisma.timeTracking.PeriodIssueCustomField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

typealias IssueFieldMaker = (Issue, ProjectCustomField) -> IssueCustomField

/** The REST classes of the field types named [single] (single-value issue fields) and [multi]. */
class HostTypeAware(
    private val single: String?, private val multi: String?,
    private val projectField: Class<out ProjectCustomField>, private val defaults: Class<out CustomFieldDefaults>,
    private val singleField: IssueFieldMaker, private val multiField: IssueFieldMaker = singleField
) : CustomFieldTypeAware {
    override fun wrapDefaults(value: Entity): CustomFieldDefaults = XodusDatabase.wrap(defaults, value)
    override fun wrapProjectCustomField(value: Entity): ProjectCustomField = XodusDatabase.wrap(projectField, value)
    override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField =
        (if (pcf.field!!.fieldType.isMultiValue) multiField else singleField)(issue, pcf)

    override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> =
        customFieldTypesManager.types.filter { it.name == single || it.name == multi }
}

@Configuration(proxyBeanMethods = false)
class TypeAwares {
    @Bean fun userTypeAware() = UserTypeAware()
    @Bean fun enumTypeAware() = HostTypeAware("enum[1]", "enum[*]", EnumProjectCustomField::class.java, EnumBundleCustomFieldDefaults::class.java,
        ::SingleEnumIssueCustomField, ::MultiEnumIssueCustomField)
    @Bean fun stateTypeAware() = HostTypeAware("state[1]", null, StateProjectCustomField::class.java, StateBundleCustomFieldDefaults::class.java,
        ::StateIssueCustomField)
    @Bean fun versionTypeAware() = HostTypeAware("version[1]", "version[*]", VersionProjectCustomField::class.java, VersionBundleCustomFieldDefaults::class.java,
        ::SingleVersionIssueCustomField, ::MultiVersionIssueCustomField)
    @Bean fun buildTypeAware() = HostTypeAware("build[1]", "build[*]", BuildProjectCustomField::class.java, BuildBundleCustomFieldDefaults::class.java,
        ::SingleBuildIssueCustomField, ::MultiBuildIssueCustomField)
    @Bean fun ownedTypeAware() = HostTypeAware("ownedField[1]", "ownedField[*]", OwnedProjectCustomField::class.java, OwnedBundleCustomFieldDefaults::class.java,
        ::SingleOwnedIssueCustomField, ::MultiOwnedIssueCustomField)
    @Bean fun groupTypeAware() = HostTypeAware("group[1]", "group[*]", GroupProjectCustomField::class.java, CustomFieldDefaults::class.java,
        ::SingleGroupIssueCustomField, ::MultiGroupIssueCustomField)
    @Bean fun dateTypeAware() = HostTypeAware("date", null, SimpleProjectCustomField::class.java, CustomFieldDefaults::class.java, ::DateIssueCustomField)
    @Bean fun periodTypeAware() = HostTypeAware("period", null, SimpleProjectCustomField::class.java, CustomFieldDefaults::class.java, ::PeriodIssueCustomField)
    @Bean fun simpleTypeAware() = HostTypeAware(null, null, SimpleProjectCustomField::class.java, CustomFieldDefaults::class.java, ::SimpleIssueCustomField).let { plain ->
        object : CustomFieldTypeAware by plain {
            override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> =
                customFieldTypesManager.types.filter { it.name in setOf("string", "integer", "float", "date and time", "text") }
        }
    }
}

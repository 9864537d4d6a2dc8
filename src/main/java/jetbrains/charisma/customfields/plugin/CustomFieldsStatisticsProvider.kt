/*
 * Produces integer usage statistics about custom field visibility for a statistics report.
 * intParams finds the distinct visibility settings reached through non-banned users' search
 * requests and counts those that have shown or hidden field links. It derives the
 * default-visibility figure from the license user count and, when projects exist, reports average
 * fields per project. An optional visible-fields average reuses that query and count, and it is
 * gated by a system property.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.hiddenFields
import jetbrains.charisma.customfields.persistence.propertyVisibility
import jetbrains.charisma.customfields.persistence.shownFields
import jetbrains.charisma.persistent.licenseLimitationProvider
import jetbrains.charisma.statistics.StatisticsCommonParamsProvider
import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdPropertyVisibility
import jetbrains.youtrack.persistent.XdSearchRequest
import jetbrains.youtrack.persistent.searchRequest
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@Component
class CustomFieldsStatisticsProvider : StatisticsCommonParamsProvider {
    /**
     * The system property is read again on every access and defaults to "true", so collection
     * stays on unless the property is set to a value that parseBoolean does not accept as true.
     */
    private val collectVisibleFields: Boolean
        get() {
            var r = false
            val s =
                System.getProperty("jetbrains.youtrack.CollectVisibleStats", "true")
            if (s != null && java.lang.Boolean.parseBoolean(s)) {
                r = true
            }
            return r
        }

    override val intParams: Map<String, Int>
        get() {
            // mapDistinct collapses shared entities, so the count that follows is of distinct
            // visibility settings, not of users.
            val vs = XdUser.getAllUsers()
                    .query(XdUser::banned ne true)
                    .mapDistinct(XdUser::searchRequest)
                    .mapDistinct(XdSearchRequest::propertyVisibility)
            val result = hashMapOf<String, Int>()
            val customVisibility = vs
                    .query(LinkNotNull(XdPropertyVisibility::shownFields.getDBName(XdPropertyVisibility::class.entityType)) or
                            LinkNotNull(XdPropertyVisibility::hiddenFields.getDBName(XdPropertyVisibility::class.entityType)))
            val withCustomVisibility = customVisibility.size()
            // This value is obtained by subtraction from the license user count, not from its own
            // query, so it depends on that provider's number.
            val withDefaultVisibility = licenseLimitationProvider.userCountForLicenseCheck -
                    withCustomVisibility
            result["ytsa-usersWithCustomVisibility"] = withCustomVisibility
            result["ytsa-usersWithDefaultVisibility"] = withDefaultVisibility
            val projectsNumber = XdProject.all().size()
            // Skipping the averages when there are no projects avoids division by zero.
            if (projectsNumber > 0) {
                val allCustomFieldsNumber = XdProjectCustomField.all().size()
                // Integer division truncates: 7 project fields across 3 projects gives 2.
                result["ytsa-averageProjectFields"] = allCustomFieldsNumber / projectsNumber
                if (collectVisibleFields) {
                    result["ytsa-averageVisibleFields"] = getAverageNumberOfVisibleFields(customVisibility, withCustomVisibility, projectsNumber)
                }
            }
            return result
        }

    // Per project: instances of default-visible fields plus the average per-user change made by custom visibility settings
    private fun getAverageNumberOfVisibleFields(updatedVisibilities: XdQuery<XdPropertyVisibility>, withCustomVisibility: Int, projectsNumber: Int): Int {
        val defaultFields = XdCustomFieldPrototype.query(XdCustomFieldPrototype::defaultVisibility eq true)
        var countDefaultFieldsInProjects = 0
        // Caches each prototype's instance count, so shown or hidden fields that are also default
        // fields are not counted a second time.
        val countInstanceNumber = HashMap<XdCustomFieldPrototype, Int>()
        for (field in defaultFields) {
            val projectFields = field.instances.size()
            countDefaultFieldsInProjects += projectFields
            countInstanceNumber[field] = projectFields
        }
        var customFieldsInProjects = 0
        for (visibility in updatedVisibilities) {
            for (field in visibility.shownFields) {
                // Shown fields add every project instance of the prototype, and hidden fields
                // subtract them, giving a net change summed over all custom settings.
                customFieldsInProjects += countInstanceNumber.getOrPut(field, {
                    field.instances.size()
                })
            }
            for (field in visibility.hiddenFields) {
                customFieldsInProjects -= countInstanceNumber.getOrPut(field, {
                    field.instances.size()
                })
            }
        }
        // With 10 default instances, 2 projects and a net +6 over 3 settings, the result is
        // (6/3+10)/2 = 6; with no custom settings it is 10/2 = 5.
        return if (withCustomVisibility == 0) countDefaultFieldsInProjects / projectsNumber else
            (customFieldsInProjects / withCustomVisibility + countDefaultFieldsInProjects) / projectsNumber
    }
}

/*
 * Produces bundle names that no existing bundle uses. It builds a localized base name from the
 * project and element names, then appends increasing numbers until a database query finds no
 * bundle with that name.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query

object UniqueBundleNameUtil {

    fun generateUniqueBundleName(projectCustomField: XdProjectCustomField, bundle: XdBundle<*>?): String {
        return generateUniqueBundleName(projectCustomField.project, projectCustomField.prototype.presentation, bundle)
    }

    /**
     * The element name is the bundle's own name when a bundle is given, otherwise the prototype
     * name.
     */
    fun generateUniqueBundleName(project: XdProject, prototypeName: String, bundle: XdBundle<*>?): String {
        val elementsName = bundle?.name ?: prototypeName
        return generateUniqueName(localizer.localizedMsg("UniqueBundleNameUtil.new_bundle_for_project_template", project.name, elementsName))
    }

    fun generateUniqueName(name: String?): String {
        return generateUniqueName(StringBuilder(name))
    }

    /**
     * Tries the bare name first, then the suffixes 1, 2, 3 and so on; if 'Builds' and 'Builds1'
     * exist, it returns 'Builds2', after running one query per attempt.
     */
    private fun generateUniqueName(name: StringBuilder): String {
        val originalLen = name.length
        var generatedName = name.toString()
        var index = 1
        while (!isUniqueName(generatedName)) {
            // Truncating back to the base length keeps suffixes from piling up, so the third
            // attempt is 'Builds2' rather than 'Builds12'.
            name.setLength(originalLen)
            name.append(index++)
            generatedName = name.toString()
        }
        return name.toString()
    }

    private fun isUniqueName(name: String) = XdBundle.query(XdBundle<*>::name eq name).isEmpty
}

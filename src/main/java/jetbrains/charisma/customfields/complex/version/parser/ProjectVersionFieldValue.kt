/*
 * Bundle value for a project version. When used in a command, it passes the wrapped version to
 * ProjectVersionCommandExecutor and also passes itself as the filter creator.
 */
package jetbrains.charisma.customfields.complex.version.parser

import jetbrains.charisma.customfields.complex.common.parser.BundleCustomFieldValue
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.complex.version.singleVersionFieldType
import jetbrains.charisma.customfields.parser.XdComplexCommandExecutor
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.youtrack.api.commands.PredefinedCommandType

class ProjectVersionFieldValue(version: XdProjectVersion, bundle: XdFieldBundle<*>, matchingStart: Int)
    : BundleCustomFieldValue<XdProjectVersion>(version, bundle, matchingStart, singleVersionFieldType) {

    /**
     * Passing this instance lets the executor reuse it to build filters, while fieldValue supplies
     * the version to set, add or remove.
     */
    override fun createCommandExecutor(field: CategorizedCustomField, commandType: PredefinedCommandType?): XdComplexCommandExecutor<XdProjectVersion> =
            ProjectVersionCommandExecutor(field, commandType, fieldValue, this)
}

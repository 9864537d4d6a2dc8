/*
 * Offers a command quick fix that adds the typed value as a new element of a bundle-typed custom
 * field's bundle. provideFixes looks up the field's project field in every selected project and
 * lets each injected checker veto it. It offers a fix only when all those projects share exactly
 * one bundle that the user may update. The returned AddValueToBundleQuickFix supplies params,
 * messages and an id for display. Its apply later creates the element in that bundle.
 */
package jetbrains.charisma.customfields.complex.common.parser

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.isAccessible
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.youtrack.api.commands.CommandQuickFix
import jetbrains.youtrack.api.commands.CommandQuickFixProvider
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.security.Operation
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class AddValueToBundleCommandQuickFixProvider : CommandQuickFixProvider {

    /**
     * Every bean implementing the checker interface is injected here, and any one of them can veto
     * the fix for a project field.
     */
    @Autowired
    lateinit var checkers : List<CanAddValueToBundleAdditionalChecker>

    override fun provideFixes(field: IField?, value: String?, context: IContext): Collection<CommandQuickFix>? {
        // Only categorized custom fields given a non-empty value can get this fix; returning null
        // means no fix is offered.
        if (field !is CategorizedCustomField) return null
        if (value.isNullOrEmpty()) return null

        val prototype = field.prototype
        // Bundle field types are required because the fix works by adding an element to a bundle.
        if (prototype.type !is BundleCustomFieldType<*, *>) return null

        // canHelp turns false when a selected project has no bundle-based project field for this
        // prototype or a checker rejects that field.
        var canHelp = true
        // A set, so projects that share the same bundle collapse into one entry.
        val projectFieldBundles = HashSet<XdFieldBundle<*>>()
        for (project in context.selectedProjects) {
            val pcf = prototype.getProjectCustomField(project) as? XdBundleProjectCustomField

            if (pcf == null) {
                canHelp = false
                break
            }

            for (checker in checkers) {
                if (!checker.canApplyQuickFix(pcf)) {
                    canHelp = false
                    break
                }
            }

            projectFieldBundles.add(pcf.bundle)
        }

        if (!canHelp) {
            return null
        }


        // The fix needs exactly one target. With no selected projects the set is empty, and with
        // two projects using different bundles it holds two, so both cases give no fix.
        if (projectFieldBundles.size != 1) {
            return null
        }

        val targetBundle : XdFieldBundle<*> = projectFieldBundles.first()
        // The user must be allowed to update the bundle, or the fix is not offered.
        if (!targetBundle.isAccessible(Operation.UPDATE)) {
            return null
        }

        return setOf(AddValueToBundleQuickFix(targetBundle, prototype, value))
    }

    /**
     * Holds the target bundle, the field prototype and the text to add. Bundle and field are
     * excluded from JSON serialization, so serialized output carries valueToAdd but not the
     * entities.
     */
    class AddValueToBundleQuickFix(
            @JsonIgnore private val bundle: XdFieldBundle<*>,
            @JsonIgnore private val field: XdCustomFieldPrototype,
            private val valueToAdd: String) : CommandQuickFix {
        override fun getFixType(): String = "addValueToBundle"

        @JsonIgnore
        override fun getContext(): Map<String, Any> {
            val result = HashMap<String, Any>()
            result["bundle"] = bundle.entity
            result["field"] = field.entity
            return result
        }

        /**
         * String parameters: the value to add, the bundle's entity id as text and the bundle name.
         */
        override fun getParams(): Map<String, String> {
            val result = HashMap<String, String>()
            result["valueToAdd"] = valueToAdd
            result["bundleId"] = bundle.entityId.toString()
            result["bundleName"] = bundle.name
            return result
        }

        override fun getButtonMessage(): String {
            return Localization.quickFixAdd()
        }

        override fun getMessage(): String {
            // Passes the literal placeholder {{valueToAdd}} rather than the value itself; the
            // matching key is supplied by getParams.
            return Localization.quickFixAddDescription("{{valueToAdd}}", field.presentation)
        }

        override fun apply() {
            // Permission is checked again when the fix runs, and without it apply does nothing.
            if (bundle.isAccessible(Operation.UPDATE)) {
                bundle.createElement(valueToAdd)
            }
        }

        override fun getId(): String {
            // Combines type, bundle id and value, e.g. "addValueToBundle-<bundle
            // entityId>-Critical" for the value Critical.
            return "${getFixType()}-${bundle.entityId}-${valueToAdd}"
        }
    }

    /**
     * Extra veto hook: returning false for any selected project's field suppresses the fix.
     */
    interface CanAddValueToBundleAdditionalChecker {
        fun canApplyQuickFix(field: XdProjectCustomField): Boolean
    }
}

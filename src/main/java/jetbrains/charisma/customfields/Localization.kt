/*
 * Binds the message keys used for custom field text (field types, converters, commands, errors and
 * supplied fields) into one object. Most properties are delegated through one of three families
 * from the l10n API: localizeInLocaleO, the numbered localize variants or the numbered
 * localizeInServer variants. The rest are plain key strings, which the code that reads them must
 * resolve itself. A few plain keys also serve as the key of a delegate declared later, so their
 * position in the object matters.
 */
package jetbrains.charisma.customfields

import jetbrains.youtrack.api.l10n.LocalizationMessagesContainer
import jetbrains.youtrack.api.l10n.localize0
import jetbrains.youtrack.api.l10n.localize1
import jetbrains.youtrack.api.l10n.localize2
import jetbrains.youtrack.api.l10n.localize3
import jetbrains.youtrack.api.l10n.localizeInLocaleO
import jetbrains.youtrack.api.l10n.localizeInServer0
import jetbrains.youtrack.api.l10n.localizeInServer1
import jetbrains.youtrack.api.l10n.localizeInServer2

/**
 * Being an object, its properties are initialized once, in declaration order, and the internal
 * modifier limits sharing to this module.
 */
internal object Localization : LocalizationMessagesContainer {
    /**
     * myName and meName use the localizeInLocaleO family, as do the version and state texts below;
     * their keys differ only in the last segment.
     */
    val myName by localizeInLocaleO("youtrack.single_user_field_type.my")
    val meName by localizeInLocaleO("youtrack.single_user_field_type.me")

    val released by localizeInLocaleO("youtrack.version.released")
    val version by localizeInLocaleO("youtrack.version.description")

    val state by localizeInLocaleO("youtrack.groups.state.description")
    val resolved by localizeInLocaleO("youtrack.states.resolved")
    val unresolved by localizeInLocaleO("youtrack.states.unresolved")

    /**
     * These three are raw key strings, not delegates. dateTimeName is also the key of
     * dateToDateTime below, and object properties initialize in textual order, so this line must
     * stay above that one.
     */
    val dateTimeName = "DateTimeFieldType.name"
    val wrongFormat = "DateTimeValueRenderer.wrong_format"
    val archived = "youtrack.version.archived"

    /**
     * dateToDateTime reuses the field type name key, while the reverse direction, dateTimeToDate,
     * has a key of its own.
     */
    val dateToDateTime by localize0(dateTimeName)
    val dateTimeToDate by localize0("youtrack.customfieldtype.date")

    /**
     * Converter labels come in direction pairs, one key per direction. Groups have only a
     * single-to-multi label here, with no multi-to-single entry.
     */
    val intToFloat by localize0("converters.int_float")
    val floatToIntFloor by localize0("converters.float_int_floor")
    val floatToIntCeil by localize0("converters.float_int_ceil")
    val floatToIntRound by localize0("converters.float_int_round")
    val buildSingleToMulti by localize0("converters.build_1_build_n")
    val buildMultiToSingle by localize0("converters.build_n_build_1")
    val enumSingleToMulti by localize0("converters.enum_1_enum_n")
    val enumMultiToSingle by localize0("converters.enum_n_enum_1")
    val ownedSingleToMulti by localize0("converters.ownedField_1_ownedField_n")
    val ownedMultiToSingle by localize0("converters.ownedField_n_ownedField_1")
    val versionSingleToMulti by localize0("converters.version_1_version_n")
    val versionMultiToSingle by localize0("converters.version_n_version_1")
    val groupSingleToMulti by localize0("converters.group_1_group_n")
    val userSingleToMulti by localize0("converters.user_1_user_n")
    val userMultiToSingle by localize0("converters.user_n_user_1")


    /**
     * Both ids are plain strings with one {0} slot. The comment id is also the key of
     * slowRequestError further down, so it must be declared before that delegate.
     */
    val slowCommentRequestErrorId = "GroupFieldValue.Search_request_commented_by_{0}_was_not_processed_because_it_might_cause_significant_system_slow-down_please_refine_the_query"
    val slowSearchRequestErrorId = "SearchRequestExecutor.Search_request_was_not_processed_because_its_part_{0}_might_cause_significant_system_slow-down_please_refine_the_query"

    /**
     * In the server family, the digit matches the placeholders visible in the key. For example,
     * itsMe's key holds {0} and uses localizeInServer1, and bundleValueSuggestion's key holds {0}
     * and {1} and uses localizeInServer2.
     */
    val floatDescription by localizeInServer0("FloatFieldType.float_value")
    val intDescription by localizeInServer0("IntegerFieldType.integer_value")
    val stringDescription by localizeInServer0("StringFieldType.string_value")

    val groupDescription by localizeInServer0("GroupFieldValue.user_group")
    val noUserDescription by localizeInServer0("EmptyUserFieldValue.No_User")
    val itsMe by localizeInServer1("MyFieldValue.It_s_me_{0}")
    val meDisplayName by localizeInServer1("MyFieldValue.{0}_me")
    val unvotedDescription by localizeInServer0("EmptyUserFieldValue.Unvoted")

    val bundleValueSuggestion by localizeInServer2("BundleCustomFieldValueSuggestion.{0}_in_{1}")
    val multiValueDescription by localizeInServer0("BundleCustomFieldValue.value_in_several_bundles")

    val multiUndefinedValueDescription by localizeInServer0("EmptyCustomFieldValue.undefined_value_in_several_projects")
    val undefined by localizeInServer1("EmptyCustomFieldValue.undefined_{0}")
    /**
     * This key uses named placeholders, {field_prototype_name} and {project}, rather than numbered
     * ones. It is still bound through the two-slot variant, like bundleValueSuggestion.
     */
    val undefinedInProject by localizeInServer2("EmptyCustomFieldValue.undefined_{field_prototype_name}_in_{project}")
    val userSuggestionDescription by localizeInServer0("jetbrains.youtrack.user_suggestion_description")

    val setValuePresentation by localize0("ProjectVersionCommandExecutor.Set")
    val addValuePresentation by localize0("VisibilityCommandExecutor.Add")
    val removeValuePresentation by localize0("VisibilityCommandExecutor.Remove")
    /**
     * setValueCommandDescription fills {0} and {1} from its key, clearFieldCommandDescription
     * fills one slot, and removeFieldCommandDescription fills two.
     */
    val setValueCommandDescription by localize2("FloatFieldValue.Set_{0}_to_{1}")
    val clearFieldCommandDescription by localize1("ComplexCommandExecutor.Clear_field_{0}")
    val removeFieldCommandDescription by localize2("ComplexCommandExecutor.Remove_{0}_{1}")

    val starIssueForUsers by localize1("UserCommandExecutor.Star_issue_for_{users}")
    val unstarIssueForUsers by localize1("UserCommandExecutor.Unstar_issue_for_{users}")

    /**
     * These keys show no placeholders, so the delegate digit is the only sign of how many values
     * each message expects: two for noFieldInProject, and one each for slowRequestError,
     * valueTooBig and incompatibleValue.
     */
    val noFieldInProject by localize2("ComplexCommandExecutor.no_field_in_project")
    val slowRequestError by localize1(slowCommentRequestErrorId)
    val valueNotAllowed by localize0("DatabaseSingleValueIssueCustomField.value_is_not_allowed")
    val bundleIsRequired by localize0("BundleProjectCustomField.bundle_is_required")
    val cantMoveToBundle by localize0("BundleProjectCustomField.cant_move_field_to_selected_bundle")
    val valueTooBig by localize1("SimpleIssueCustomField.too_big_value_for_type")
    val incompatibleValue by localize1("SimpleIssueCustomField.incompatible_value_format_for_type")

    val noPermissionToUpdateVisibility by localize0("VisibilityCommandExecutor.You_don_t_have_the_permissions_to_update_visibility_settings_for_this_issue")

    /**
     * Errors for bundle element replacement and multi-value field lookup. Only noFieldValueForId
     * takes a value, which is the id that was not found.
     */
    val cantReplaceBundleElement by localize0("BundleElementReplacerResource.cant_replace_element")
    val noFieldValueForId by localize1("DatabaseMultiValueIssueCustomField.can_not_find_issue_custom_field_value_with_id")
    val norNameOrIdWereProvided by localize0("DatabaseMultiValueIssueCustomField.nor_name_or_id_were_provided")

    val unrecognizedBundleElementType by localize1("BundleElement.unrecognized_value_type")

    /**
     * conditionalFieldNotVisible is the only entry bound through localize3.
     */
    val conditionalFieldNotVisible by localize3("ConditionalField.field_cant_have_value")

    /**
     * quickFixAdd is the short action label, and quickFixAddDescription the full text, with the
     * value as {0} and the field as {1}.
     */
    val quickFixAdd by localize0("AddValueToBundleCommandQuickFixProvider.Add")
    val quickFixAddDescription by localize2("AddValueToBundleCommandQuickFixProvider.Add_value_{0}_to_field_{1}")

    val cantConvert by localize2("CustomFieldConverter.Can_t_convert_from_{0}_using_{1}_converter")
    val noConverterForId by localize1("FieldType.no_converter_for_id")

    val strictSuggestionFeatureFlagDisplayName by localize0("StarSuggestFilterFeatureFlag.displayed_name")
    val strictSuggestFilterFeatureFlagDescription by localize0("StarSuggestFilterFeatureFlag.description")

    /**
     * Supplied field keys are plain strings grouped per field: an empty-value key, a name key and,
     * for some fields, aliases and bundle-name keys. Aliases exist for assignee, subsystem,
     * fixed-in-build, affected versions and fix versions. Bundle names exist for fixed-in-build,
     * affected versions, fix versions, priority, type and state.
     */
    val noAssignee = "youtrack.supplied_field.no_assignee"
    val assigneeName = "youtrack.supplied_field.assignee.name"
    val assigneeAliases = "youtrack.supplied_field.assignee.aliases"

    /**
     * Due date has only an empty-value key and a name key, with no aliases or bundle name.
     */
    val noDueDate = "youtrack.supplied_field.no_due_date"
    val dueDateName = "youtrack.supplied_field.due_date.name"

    val noSubsystem = "youtrack.supplied_field.no_subsystem"
    val subsystemName = "youtrack.supplied_field.subsystem.name"
    val subsystemAliases = "youtrack.supplied_field.subsystem.aliases"

    val noFixedInBuild = "youtrack.supplied_field.no_fixed_in_build"
    val fixedInBuildName = "youtrack.supplied_field.fixed_in_build.name"
    val fixedInBuildAliases = "youtrack.supplied_field.fixed_in_build.aliases"
    val fixedInBuildBundleName = "youtrack.builds.bundle_name"

    val noAffectedVersion = "youtrack.supplied_field.no_affected_versions"
    val affectedVersionsName = "youtrack.supplied_field.affected_versions.name"
    val affectedVersionsAliases = "youtrack.supplied_field.affected_versions.aliases"
    /**
     * affectedVersionsBundleName and fixVersionsBundleName hold the identical key string, so both
     * bundles resolve to the same name text.
     */
    val affectedVersionsBundleName = "youtrack.vesions.bundle_name"

    val noFixVersions = "youtrack.supplied_field.no_fix_versions"
    val fixVersionsName = "youtrack.supplied_field.fix_versions.name"
    val fixVersionsAliases = "youtrack.supplied_field.fix_versions.aliases"
    val fixVersionsBundleName = "youtrack.vesions.bundle_name"

    /**
     * Priority, type and state each pair a name key with a bundle-name key but have no aliases
     * key.
     */
    val noPriority = "youtrack.supplied_field.no_priority"
    val priorityName = "youtrack.supplied_field.priority.name"
    val priorityBundleName = "youtrack.priorities.bundle_name"

    val noType = "youtrack.supplied_field.no_type"
    val typeName = "youtrack.supplied_field.type.name"
    val typeBundleName = "youtrack.types.bundle_name"

    val noState = "youtrack.supplied_field.no_state"
    val stateName = "youtrack.supplied_field.state.name"
    val stateBundleName = "youtrack.states.bundle_name"

    /**
     * Unlike the supplied-field entries above it, cantTranslate is a delegate; it uses the
     * zero-slot variant, and no placeholder appears in its key.
     */
    val cantTranslate by localize0("SuppliedCustomFieldsTranslator.Cannot_translate_custom_fields_because_you_already_have_custom_fields_with_names")
}

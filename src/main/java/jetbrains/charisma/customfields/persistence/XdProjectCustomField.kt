/*
 * Stores one custom field as attached to one project: it links a shared prototype to the project
 * and keeps the empty-value text, ordering, a visibility condition, read and write permission
 * names and optional group limits. String reads and writes go through the prototype's type, its
 * value renderer and the prototype's setValues/getValues. Access checks combine several things:
 * jobs still running on this field or its prototype, the system and service users, issue security,
 * and the permitted-field sets from customFieldsSecurity. Deletion first makes the field nullable,
 * clears defaults, flushes and then empties the value in every project issue in batches before
 * removing the entity.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.persistence.customfields.ProjectCustomFieldImpl
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityStoreException
import jetbrains.mps.internationalization.runtime.LocalizationObject
import jetbrains.mps.webr.runtime.templateComponent.LocalizedLogicException
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.customfields.FieldColor
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.refactoring.applySilently
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.XdEntity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdChild0_1

/**
 * Abstract base whose subclasses supply isSimple and may override bundle, defaults, value
 * conversion, clearing and move behaviour.
 */
@ApiClass
@ApiDoc("Represents a custom field that is available in a project.")
abstract class XdProjectCustomField(entity: Entity) : XdEntity(entity) {
    /**
     * Entity type companion, typed with ProjectCustomFieldImpl alongside this class.
     */
    companion object : XdLegacyEntityType<ProjectCustomFieldImpl, XdProjectCustomField>()

    var int by xdIntProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW), ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)])
    @ApiDoc("The text that is displayed for this field when it is empty.")
    var nullValueText by xdStringProp()
    /**
     * Set by init only when the project keeps its fields sorted, to the size of project.fields
     * queried after this field has been attached to the project.
     */
    var ordinal by xdIntProp()

    @ApiProperty(access = [ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)])
    @ApiDoc("When the field can store an empty value, this property is `true`.")
    var canBeEmpty by xdBooleanProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN)])
    @ApiDoc("The field's prototype.")
    var prototype: XdCustomFieldPrototype by xdLink1(
            XdCustomFieldPrototype::instances,
            onDelete = OnDeletePolicy.CLEAR,
            onTargetDelete = OnDeletePolicy.CASCADE
    )

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN)])
    @ApiDoc("The project that this field has been added to.")
    var project: XdProject by xdParent(XdProject::fields)

    /**
     * When null, the field counts as always visible, and it never becomes visible or invisible in
     * a transaction.
     */
    var condition: XdCustomFieldCondition? by xdChild0_1(XdCustomFieldCondition::parent)

    /**
     * Both hold Permission enum names; readOperation, writeOperation and isPrivate parse or
     * compare them, so a name outside the enum makes Permission.valueOf throw.
     */
    var readPermissionName by xdRequiredStringProp()
    var writePermissionName by xdRequiredStringProp()

    /**
     * A null group and the all-users group are treated as the same, because beforeFlush turns the
     * all-users group into null; a null updatableBy also opens the reporter path in
     * isAccessibleInIssueIgnoreCondition.
     */
    var visibleTo: XdUserGroup? by xdLink0_1(XdUserGroup, onTargetDelete = OnDeletePolicy.CLEAR)
    var updatableBy: XdUserGroup? by xdLink0_1(XdUserGroup, onTargetDelete = OnDeletePolicy.CLEAR)

    open val bundle: XdBundle<*>? get() = null

    /**
     * Runs before each flush so that a stored group is never the all-users group, leaving only one
     * form for "no restriction".
     */
    override fun beforeFlush() {
        super.beforeFlush()
        if (visibleTo?.allUsersGroup == true) {
            visibleTo = null
        }
        if (updatableBy?.allUsersGroup == true) {
            updatableBy = null
        }
    }

    /**
     * A null value falls back to nullValueText and then to "". If the string can't be converted,
     * listOfNotNull gives an empty list, so the issue's value is cleared rather than left
     * unchanged.
     */
    fun setValueString(issue: XdIssue, value: String?): Any {
        return prototype.setValues(
                issue,
                listOfNotNull(createValueFromString(value ?: nullValueText ?: ""))
        )
    }

    fun getValueString(issue: XdIssue): String {
        return mpsType.getValueString(issue.entity, this.entity)
    }

    /**
     * Strings that createValueFromString turns into null are dropped without error, so ["A",
     * "bad"] may set only A.
     */
    fun setValuesString(issue: XdIssue, values: Iterable<String>) =
            prototype.setValues(issue, values.mapNotNull(this::createValueFromString))

    /**
     * Each value is rendered at PRIMITIVE detail, which matches createStringFromValue, not
     * createStringFromSingleValue.
     */
    fun getValuesString(issue: XdIssue) =
            prototype.getValues(issue).map { valueRenderer.render(it, DetalizationLevel.PRIMITIVE) }

    /**
     * The base version accepts only empty input. With canBeEmpty true and nullValueText "No
     * Priority", null or "No Priority" give true and any other string gives false; if canBeEmpty
     * is false, everything is refused.
     */
    open fun canSetValueString(value: String?) : Boolean {
        return canBeEmpty && (value == null || value == nullValueText)
    }

    open fun createValueFromString(value: String): Any? = mpsType.createValueFromString(value, entity)?.toXdEntity()

    fun createStringFromValue(value: Any): String = valueRenderer.render(value, DetalizationLevel.PRIMITIVE)

    /**
     * Uses the renderer's default detail level instead of PRIMITIVE.
     */
    fun createStringFromSingleValue(value: Any): String = valueRenderer.render(value)

    /**
     * Colors only the single value from prototype.getValue, even for multi-value fields.
     */
    fun getColor(issue: XdIssue): FieldColor = valueRenderer.getColor(prototype.getValue(issue))

    fun deleteField() {
        applySilently { doDelete() }
    }

    /**
     * canBeEmpty is set first so that the empty lists written below are allowed. The flush stores
     * these settings and any cleared defaults before the batched pass over every issue in the
     * project.
     */
    open fun clearValuesSafe() {
        canBeEmpty = true
        nullValueText = "Undefined"
        clearDefaults()
        flush()
        processInBatches(
                project.issues,
                "Set null values for the field ${prototype.name} in project ${project.shortName}"
        ) {
            prototype.setValues(it, emptyList<Any>())
        }
    }

    /**
     * Values must be cleared while the entity still exists, since clearValuesSafe reads its
     * project and prototype.
     */
    fun doDelete() {
        clearValuesSafe()
        delete()
    }

    /**
     * No-op hook that subclasses with default values override.
     */
    open fun clearDefaults() {
    }

    /**
     * A field hidden by its condition gives false for every operation and user, system users
     * included.
     */
    fun isAccessibleInIssue(operation: Operation, issue: XdIssue, user: XdUser = xdLoggedInUser): Boolean =
            if (!isVisibleInIssue(issue)) false else isAccessibleInIssueIgnoreCondition(operation, issue, user)

    /**
     * The order of checks matters. Running jobs block writes for everyone, system and service
     * users included. Those two user kinds then bypass the rest. An issue the user can't read
     * denies writes too. Reads need the permitted read set. A reporter writing a field with no
     * updatableBy group is judged by issue access under writeOperation; every other write needs
     * the permitted write set.
     */
    fun isAccessibleInIssueIgnoreCondition(operation: Operation, issue: XdIssue, user: XdUser = xdLoggedInUser): Boolean {
        if (operation != Operation.READ && hasRunningJobs) {
            return false
        }
        if (user.isSystem || user.isService) {
            return true
        }
        val read = operation == Operation.READ
        if (issue.isSecured && !issue.isAccessible(Operation.READ, user)) {
            return false
        }
        return if (read) {
            val permittedFields = customFieldsSecurity
                    .getPermittedProjectCustomFieldSet(user.entity, Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED)
                    .contains(entity)
            permittedFields
        } else {
            if (issue.reporter == user && updatableBy == null) {
                issue.isAccessible(writeOperation, user)
            } else {
                val permittedFields = customFieldsSecurity
                        .getPermittedProjectCustomFieldSet(user.entity, Security.CustomFieldsAccess.UNSORTED_WRITE_WITH_REMOVED)
                        .contains(entity)
                permittedFields
            }
        }
    }

    /**
     * Raw link access that throws instead of returning null when the required link is missing.
     */
    val prototypeAsEntity: Entity
        get() = entity.getLink("prototype") ?: throw EntityStoreException("Prototype can't be null")

    val projectAsEntity: Entity
        get() = entity.getLink("project") ?: throw EntityStoreException("Project can't be null")

    private val readOperation: Operation
        get() = Permission.valueOf(readPermissionName).operation

    private val writeOperation: Operation
        get() = Permission.valueOf(writePermissionName).operation

    /**
     * True while either this field or its prototype has an unfinished user-action job.
     */
    private val hasRunningJobs: Boolean
        get() = userActionJobContainer.hasNotFinishedJobForEntity(entity) ||
                userActionJobContainer.hasNotFinishedJobForEntity(prototype.entity)

    @ApiMethod(scopes = [ApiScope.WORKFLOW])
    @ApiSince("2018.2.42312")
    @ApiDoc("""Checks if a field is visible in the issue.
        |
        |@example
        |// The following example checks the issue to see whether a conditional field with the name "Related Activity"
        |// is currently visible, meaning that the conditions for showing the field have been met.
        |// If so, the value for the field is set to "Attendance"
        |
        |action: function (ctx) {
        |  if (ctx.RelatedActivity.isVisibleInIssue(ctx.issue)) {
        |    ctx.issue.fields.RelatedActivity.add(ctx.RelatedActivity.Attendance);
        |  }
        |},
        |requirements: {
        |  RelatedActivity: {
        |    name: 'Related Activity',
        |    type: entities.EnumField.fieldType,
        |    multi: true,
        |    Attendance: {}
        |  }
        |}
    """)
    @ApiDocReturns("When `true`, the condition for showing the custom field in the issue has been met. It can also mean that the field is not shown on a conditional basis and is always visible.")
    fun isVisibleInIssue(
            @ApiDoc("The issue for which the condition for showing the field is checked.")
            issue: XdIssue): Boolean {
        // No condition means visible.
        return condition?.isVisibleInIssue(issue) ?: true
    }

    @ApiMethod(scopes = [ApiScope.WORKFLOW])
    @ApiSince("2018.2.42312")
    @ApiDoc("Checks if the changes that are applied in the current transaction satisfy the condition to show the custom field.")
    @ApiDocReturns("When `true`, the condition for showing the field is met in the current transaction.")
    fun becomesVisibleInIssue(
            @ApiDoc("The issue for which the condition for showing the field is checked.")
            issue: XdIssue): Boolean {
        // No condition means the field never counts as becoming visible.
        return condition?.becomesVisibleInIssue(issue) ?: false
    }

    @ApiMethod(scopes = [ApiScope.WORKFLOW])
    @ApiSince("2018.2.42312")
    @ApiDoc("Checks if the changes that are applied in the current transaction remove the condition to show the custom field.")
    @ApiDocReturns("When `true`, the condition for showing the field is removed in the current transaction.")
    fun becomesInvisibleInIssue(
            @ApiDoc("The issue for which the condition for showing the field is checked.")
            issue: XdIssue): Boolean {
        return condition?.becomesInvisibleInIssue(issue) ?: false
    }

    /**
     * Field-level check with no issue: it skips the condition, issue security and the reporter
     * path. Writes are refused while isUpdatable is false, even for system users.
     */
    fun isAccessible(operation: Operation, user: XdUser = xdLoggedInUser): Boolean {
        if (operation != Operation.READ && !isUpdatable()) {
            return false
        }
        val access = if (operation == Operation.READ) Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED
        else Security.CustomFieldsAccess.UNSORTED_WRITE_WITH_REMOVED
        return user.isSystem || user.isService ||
                customFieldsSecurity.getPermittedProjectCustomFieldSet(user.entity, access)
                        .contains(entity)
    }

    protected open fun isUpdatable() = !hasRunningJobs

    /**
     * Throws a localized error that names the prototype while jobs are running; reads are not
     * affected.
     */
    open fun assertCanBeEdited() {
        if (hasRunningJobs) {
            throw LocalizedLogicException(LocalizationObject("ProjectCustomField.Can_t_set_value_to_field_{0}_at_this_moment_Please_try_later", arrayOf<Any?>(prototype.name)))
        }
    }

    open val defaultValues: Iterable<Any> get() = emptyList()

    open val bundleEntity: Entity? get() = null

    /**
     * Built again on every access from the prototype's type, with "" standing in for a null
     * nullValueText.
     */
    val valueRenderer: FieldValueRenderer get() = prototype.type.getValueRenderer(nullValueText ?: "")

    val isMulti get() = prototype.type.isMultiValue()

    abstract val isSimple: Boolean

    open val shouldSetDefaultValuesForDrafts: Boolean get() = false

    /**
     * The new field comes from the prototype type for this same project. isPrivate is copied
     * before the permission names, so the names assigned afterwards decide the result and the copy
     * ends up with exactly the source's names.
     */
    open fun clone(prototype: XdCustomFieldPrototype): XdProjectCustomField {
        val projectCustomField = prototype.type.getProjectCustomField(project, prototype).also {
            it.canBeEmpty = canBeEmpty
            it.nullValueText = nullValueText
            it.ordinal = ordinal
            it.condition = condition
            it.isPrivate = isPrivate
            it.readPermissionName = readPermissionName
            it.writePermissionName = writePermissionName
            it.visibleTo = visibleTo
            it.updatableBy = updatableBy
        }
        return projectCustomField
    }

    /**
     * When the value can't be kept, a target field that must not be empty gets its defaults; a
     * missing target field or one that may be empty gets an empty value.
     */
    open fun moveValue(issue: XdIssue, toProject: XdProject) {
        if (!canUseSameValue(issue, toProject)) {
            val newProjectCustomField = toProject.getProjectCustomField(prototype)
            if (newProjectCustomField != null && !newProjectCustomField.canBeEmpty) {
                prototype.setValues(issue, newProjectCustomField.defaultValues)
            } else {
                prototype.setValues(issue, emptyList<Any>())
            }
        }
    }

    /**
     * The value is kept only within the same project or when the target project has a field built
     * on the same prototype.
     */
    protected open fun canUseSameValue(issue: XdIssue, toProject: XdProject): Boolean {
        if (project == toProject) {
            return true
        }
        val fields = toProject.fields
        val fieldInTargetProject = fields.query(XdProjectCustomField::prototype eq prototype)
        return fieldInTargetProject.isNotEmpty
    }

    open val oldBundle: XdBundle<*>? get() = null

    /**
     * The project is set before the ordinal is counted. Setting isPrivate to false fills both
     * required permission names with READ_ISSUE and UPDATE_ISSUE.
     */
    fun init(prototype: XdCustomFieldPrototype, project: XdProject) {
        this.project = project
        this.prototype = prototype
        this.nullValueText = ProjectCustomFieldImpl.generateEmptyFieldText(prototype.entity)
        this.canBeEmpty = true
        this.isPrivate = false
        if (project.fieldsSorted) {
            this.ordinal = project.fields.size()
        }
    }

    /**
     * Private if either name is private. For example, a read name of PRIVATE_READ_ISSUE with a
     * write name of UPDATE_ISSUE reads as true, and setting false then resets both names.
     */
    var isPrivate: Boolean
        get() = Permission.PRIVATE_READ_ISSUE.name == readPermissionName ||
                Permission.PRIVATE_UPDATE_ISSUE.name == writePermissionName

        set(value) {
            if (value) {
                readPermissionName = Permission.PRIVATE_READ_ISSUE.name
                writePermissionName = Permission.PRIVATE_UPDATE_ISSUE.name
            } else {
                readPermissionName = Permission.READ_ISSUE.name
                writePermissionName = Permission.UPDATE_ISSUE.name
            }
        }

    /**
     * Returns the project's issues minus those that the type's filter selects for a null value.
     */
    fun getIssuesWithValues(): XdQuery<XdIssue> {
        val issues = project.issues
        return issues.exclude(prototype.type.filterIssues(issues, prototype, null))
    }
}

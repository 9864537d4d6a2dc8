/*
 * Serves as the base for custom field types whose values are stored as entities. After Spring
 * injection, installAndListen builds the subclass's installer, starts it listening and creates the
 * standalone field. Search prefix-tree work is delegated to that installer, so installAndListen
 * must run before addFieldToPrefixTrees, removeFieldFromPrefixTrees, install or getFilterField;
 * otherwise the lateinit installer throws. Prototypes are found by name and bound to one type.
 * Per-project fields are created on first request with the prototype's defaults applied.
 * registerAssociation adds an issue-to-value link to the model metadata, sized by isMultiValue.
 */
package jetbrains.charisma.customfields.plugin

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.persistentEntityStore

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

import org.springframework.beans.factory.annotation.Autowired

abstract class XdCustomFieldType<V : Any> : CustomFieldType<Entity, V>(),
        IPrefixTreeInstaller {
    @Autowired
    lateinit var eventsMultiplexer: IEventsMultiplexer
    /**
     * Has no initial value, so a subclass must assign localizationId before getNamePresentation
     * runs, or reading it throws.
     */
    private lateinit var localizationIdValue: String
    protected var localizationId: String
        get() = localizationIdValue
        /**
         * The renamed JVM setter avoids a signature clash with the setLocalizationId function
         * declared below.
         */
        @JvmName("assignLocalizationId") set(value) {
            localizationIdValue = value
        }
    open val associationType: AssociationType = AssociationType.Undirected
    open val valueClass: Class<*> = Entity::class.java
    open val isBundleType: Boolean = false
    private lateinit var installer: CustomFieldInstaller
    /**
     * Stays null until installAndListen runs, and also stays null if createAloneCustomField
     * returns null.
     */
    var aloneCustomField: IField? = null

    final override fun getNamePresentation(): String = localizer.localizedMsg(localizationId)

    protected fun setLocalizationId(localizationId: String) {
        this.localizationId = localizationId
    }

    @PostConstruct
    fun installAndListen() {
        // The installer is stored first, because createAloneCustomField may depend on it.
        installer = createInstaller().also { it.listen() }
        aloneCustomField = createAloneCustomField()
    }

    /**
     * Returns the project's existing field for this prototype if there is one. Otherwise it
     * creates the field and applies defaults while holding a lock on the CustomFieldType class,
     * which every subclass shares.
     */
    fun getProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField {
        return project.fields.query(XdProjectCustomField::prototype eq prototype).firstOrNull()
                ?: synchronized(CustomFieldType::class.java) {
                    val field: XdProjectCustomField = createProjectCustomField(project, prototype)
                    // apply defaults
                    prototype.defaults.applyDefaults(field)
                    // This return leaves the whole function from inside the lock, so the elvis
                    // expression never yields a value.
                    return field
                }
    }

    fun findOrCreatePrototype(name: String): XdCustomFieldPrototype {
        val prototype = XdCustomFieldPrototype.findPrototype(name)
        return if (prototype != null) {
            // A name already taken by a prototype of another type is rejected rather than rebound,
            // so one name maps to one type.
            if (prototype.type != this) {
                throw IllegalStateException("Prototype named " + name + " of type "
                        + prototype.typeName + " already exists")
            }
            prototype
        } else XdCustomFieldPrototype.new(name, this)
    }

    fun getXdPrototype(name: String): XdCustomFieldPrototype = findOrCreatePrototype(name)

    fun addFieldToPrefixTrees(prototype: XdCustomFieldPrototype) {
        installer.add(prototype)
    }

    fun removeFieldFromPrefixTrees(prototype: XdCustomFieldPrototype) {
        installer.remove(prototype)
    }

    override fun install() {
        installer.install()
    }

    fun getFilterField(prototype: XdCustomFieldPrototype): IField? {
        return installer.getFilterField(prototype)
    }

    open fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean {
        return true
    }

    fun sortValues(values: Iterable<Any?>): Iterable<Any?> {
        // sortedWith returns a new list and is stable, so values that compare as 0 keep their
        // input order.
        return values.sortedWith(Comparator { o1, o2 -> compare(o1, o2) })
    }

    abstract fun compare(val1: Any?, val2: Any?): Int
    abstract protected fun createAloneCustomField(): IField?

    abstract protected fun createProjectCustomField(project: XdProject,
                                                    prototype: XdCustomFieldPrototype): XdProjectCustomField

    abstract protected fun createInstaller(): CustomFieldInstaller

    open fun registerAssociation(prototype: XdCustomFieldPrototype) {
        val metaData = DnqUtils.getModelMetaData() as ModelMetaDataImpl
        val id = prototype.id
        // The check makes repeated registration for the same prototype a no-op.
        if (!metaData.hasAssociation(XdIssue.entityType, getValueType(), id)) {
            val associationEndCardinality: AssociationEndCardinality
            // A multi-value type allows any number of values per issue (0..n); a single-value type
            // allows at most one (0..1).
            if (isMultiValue()) {
                associationEndCardinality = AssociationEndCardinality._0_n
            } else {
                associationEndCardinality = AssociationEndCardinality._0_1
            }
            // Both ends are named by the prototype id, and the reverse end from the value back to
            // issues is always 0..n.
            metaData.addAssociation(XdIssue.entityType, getValueType(),
                    associationType, id, associationEndCardinality, false, true, false, true,
                    id, AssociationEndCardinality._0_n, false, false, false, false)
            val store = persistentEntityStore
            val txn = store.andCheckCurrentTransaction
            // This obtains the store's link id for the name, creating it if needed, inside the
            // current transaction, so registerAssociation must run within one.
            store.getLinkId(txn, id, true)
        }
    }

    open fun unregisterAssociation(prototype: XdCustomFieldPrototype) {
        // Only the metadata entry is removed; the store's link id obtained during registration is
        // left in place.
        DnqUtils.getModelMetaData().removeAssociation(XdIssue.entityType, prototype.id)
    }

    open fun createStringFromValue(value: V): String {
        // Passes an empty string to getValueRenderer and renders the value with the renderer it
        // returns.
        return getValueRenderer("").render(value)
    }

    open fun createEmptyDefaults(): XdCustomFieldDefaults {
        return XdCustomFieldDefaults.new()
    }

    /**
     * The base type reports no defaults; subclasses with defaults override this.
     */
    open fun getDefaults(prototype: XdCustomFieldPrototype): Map<String, String?> {
        return emptyMap()
    }

    /**
     * The base type ignores the map, including when it is null.
     */
    open fun setDefaults(prototype: XdCustomFieldPrototype, defaultsMap: Map<String, String>?) {}

    abstract fun filterIssues(issues: XdQuery<XdIssue>,
                              prototype: XdCustomFieldPrototype,
                              value: V?): XdQuery<XdIssue>

    abstract fun isMultiValue(): Boolean
    open fun isHidden(): Boolean {
        return false
    }

    abstract fun getValueType(): String
    open fun getTypeName(): String {
        // Uses the runtime class, so each subclass reports its own fully qualified name.
        return javaClass.name
    }
}

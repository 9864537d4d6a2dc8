/*
 * Links a project custom field to its bundle and its default values, and moves the field to
 * another bundle on request. updateBundle resolves the given bundle to its stored entity and
 * returns at once if it is already the current one. It rejects moves that the persistent field
 * forbids with a FieldException, then moves the field without touching issues. After a flush, it
 * registers a job on behalf of the current user that brings values back in line with the new
 * bundle.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.gap.resource.pojo.FieldException
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.find
import kotlinx.dnq.toXd
import kotlin.reflect.KClass

@RestPublic
abstract class BaseBundleProjectCustomField<BundleType : Bundle, BundleElementType : BundleElement> : BundleProjectCustomField<BundleType, BundleElementType>() {
    override val xdEntity by entityDelegate<XdBundleProjectCustomField>()

    /**
     * The delegate reads the abstract type while the base class is initializing, so subclass
     * overrides must not depend on their own constructor state; the same applies to elementType
     * below.
     */
    @Suppress("LeakingThis")
    override var bundle: BundleType? by directed(type)
            .resource(getProjectFieldBundleSubResource<BaseBundleProjectCustomField<BundleType, BundleElementType>, BundleType>())
            .filter(noopSecurityFilter())

    @Suppress("LeakingThis")
    override var defaultValues: Collection<BundleElementType> by directed_many(elementType)
            .by("defaultValues_2")
            .filter(noopSecurityFilter())

    protected abstract val type: KClass<BundleType>
    protected abstract val elementType: KClass<BundleElementType>

    override fun updateBundle(bundle: Bundle) {
        val transientBundle = bundle.find().entity.toXd<XdFieldBundle<*>>()

        if (transientBundle.entity == this.bundle?.entity) return

        if (!xdEntity.canMoveToBundle(transientBundle)) {
            throw FieldException("bundle", BundleProjectCustomField::class.java, "cannot-move-to-selected-bundle", Localization.cantMoveToBundle())
        }

        xdEntity.moveToBundleDoNotUpdateIssues(transientBundle)

        // Writes the move out first, so the consistency job starts from it. The job is registered
        // under both the field's id and the target bundle's id.
        flush()

        userActionJobContainer.addOrReplaceTransactionSafeSilentTransactionalJobOnBehalfOf(
                user = XdCustomFieldsUser.get().entity,
                job = Runnable { xdEntity.ensureValuesConsistency() },
                jobName = "Move $entity to bundle $transientBundle",
                entityIds = arrayOf(entity, transientBundle.entity)
        )
    }

}

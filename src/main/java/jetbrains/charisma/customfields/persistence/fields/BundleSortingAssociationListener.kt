/*
 * At application start, adds to the persistence model metadata an aggregation link from field
 * bundles to their bundle sorting entity. The sorting end is optional (zero or one). The reverse
 * end back to the bundle is required (exactly one).
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.application.AppLifecycleListenerAdapter
import kotlinx.dnq.util.addLink
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@Component
class BundleSortingAssociationListener : AppLifecycleListenerAdapter() {

    override fun start() {
        // The cast throws if the metadata is not a ModelMetaDataImpl, which would stop start from
        // completing.
        val modelMetaData = DnqUtils.getModelMetaData() as ModelMetaDataImpl

        // Registration is skipped when an association with this name already exists between the
        // two types, so repeated starts add no duplicate link.
        if (!modelMetaData.hasAssociation(XdFieldBundle.entityType, XdBundleSorting.entityType, XdFieldBundle<*>::sorting.getDBName())) {
            modelMetaData.addLink(
                    XdFieldBundle.entityType,
                    XdBundleSorting.entityType,
                    AssociationType.Aggregation,
                    XdFieldBundle<*>::sorting.getDBName(),
                    AssociationEndCardinality._0_1,
                    true,
                    false,
                    false,
                    true,
                    XdBundleSorting::bundle.getDBName(),
                    AssociationEndCardinality._1,
                    false,
                    true,
                    true,
                    false
            )
        }
    }

}

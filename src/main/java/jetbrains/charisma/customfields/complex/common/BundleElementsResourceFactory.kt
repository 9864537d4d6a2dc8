/*
 * The factory gives each request a BundleElementsResource bound to the bundle, its values property
 * and the element class the factory was built with. That resource turns apply and create into
 * creating a named element inside the bundle, and delete into removing the element's entity. Apply
 * and delete check the bundle's update access first.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.gaprest.exception.require
import kotlin.reflect.KMutableProperty1

/**
 * Serves the values of a bundle (`values` of Enum/State/Version/Build/OwnedBundle): a new value is created in the
 * bundle by name, a removed value is removed together with its usages (in a job, see BundleElement.removeBundleElement).
 */
class BundleElementsResourceFactory(private val elementClass: Class<out BundleElement>) :
        ChildEntitySequenceResourceFactory<BaseBundle<*>, BundleElement>(elementClass) {

    override fun getSubResourceForEntity(parent: BaseBundle<*>,
                                         property: KMutableProperty1<BaseBundle<*>, Collection<BundleElement>>,
                                         meta: MetaData<BaseBundle<*>, Collection<BundleElement>>): Any =
            BundleElementsResource(parent, property, meta, elementClass)

    class BundleElementsResource(parent: BaseBundle<*>,
                                 property: KMutableProperty1<BaseBundle<*>, Collection<BundleElement>>,
                                 meta: MetaData<BaseBundle<*>, Collection<BundleElement>>,
                                 targetType: Class<out BundleElement>) :
            XodusChildEntitySequenceResource<BaseBundle<*>, BundleElement>(parent, property, meta, targetType) {

        // Apply checks access and then calls create, so applying an element adds a new one to the
        // bundle and never links an existing one.
        override fun doApply(entity: BundleElement): BundleElement {
            parent.assertUpdateAccess()
            return doCreate(entity)
        }

        override fun doCreate(entity: BundleElement): BundleElement {
            // A missing name fails here, before anything is created, and the name is trimmed so
            // surrounding spaces never reach the stored element.
            require(entity, BundleElement::name)
            val created = parent.xdEntity.createElement(entity.name.trim())
            // The new entity is wrapped as the resource's target class, and the other fields that
            // were sent are copied onto it.
            return XodusDatabase.wrap(targetType, created.entity).apply {
                updateFrom(entity)
            }
        }

        override fun doDelete(entity: BundleElement) {
            parent.assertUpdateAccess()
            XodusDatabase.attached(entity).removeBundleElement()
        }
    }
}

package jetbrains.charisma.customfields.common

import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

/** Serves the value of a single-value issue field; a value set is looked up among the values the field accepts. */
class CustomChildLinkResourceFactory : ResourceFactory {
    override fun getSubResource(parent: Any, property: KProperty1<*, *>, meta: MetaData<*, *>?): Any =
        CustomChildLinkResourceFactoryGetSubResourceForEntityClosure(
            parent as DatabaseSingleValueIssueCustomField<*>, property as KMutableProperty1<*, *>, meta, parent, property, meta)
}

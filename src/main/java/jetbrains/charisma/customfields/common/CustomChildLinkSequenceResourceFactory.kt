package jetbrains.charisma.customfields.common

import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

/** Serves the values of a multi-value issue field; values are looked up among the values the field accepts. */
class CustomChildLinkSequenceResourceFactory : ChildLinkSequenceResourceFactory() {
    override fun getSubResource(parent: Any, property: KProperty1<*, *>, meta: MetaData<*, *>?): Any =
        CustomChildLinkSequenceResourceFactoryGetSubResourceForEntityClosure(
            parent as DatabaseMultiValueIssueCustomField<*>, meta, property as KMutableProperty1<*, *>, parent, property, meta)
}

/*
 * REST resource for a multi-value custom field's list of linked entities: lookups go through the
 * parent custom field, and each element is wrapped in an anonymous element resource that sends
 * nested path segments to DelegateBasedSubResourceGetter.
 */
package jetbrains.charisma.customfields.common

import javax.ws.rs.Path
import javax.ws.rs.PathParam

import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceElementResource
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

class CustomChildLinkSequenceResourceFactoryGetSubResourceForEntityClosure(private val parent: DatabaseMultiValueIssueCustomField<*>,
                                            private val meta: MetaData<*, *>?,
                                            private val property: KMutableProperty1<*, *>,
                                            entity: jetbrains.gap.resource.Entity,
                                            linkProperty: KProperty1<*, *>,
                                            linkMeta: MetaData<*, *>?) :
  ChildLinkSequenceResource(entity, linkProperty, linkMeta) {

  override fun doFind(value: DatabaseEntity) =
    parent.findDatabaseEntity(value)

  /**
   * A new wrapper is built on each call; it gets meta rather than linkMeta, and this sequence
   * resource as its owner.
   */
  override fun getElementResource(element: DatabaseEntity): Any =
    object : ChildLinkSequenceElementResource(element, this@CustomChildLinkSequenceResourceFactoryGetSubResourceForEntityClosure, meta), DelegateBasedSubResourceGetter<DatabaseEntity> {
      override fun doGetSubResource(path: String): Any =
        super<DelegateBasedSubResourceGetter>.doGetSubResource(path)

      // Routes one extra path segment under an element to the delegate getter.
      @Path("{path}")
      override fun getSubResource(@PathParam("path") path: String): Any =
        super<DelegateBasedSubResourceGetter>.getSubResource(path)
    }
}

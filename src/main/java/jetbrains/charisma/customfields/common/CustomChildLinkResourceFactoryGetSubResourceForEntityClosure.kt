/*
 * REST sub-resource for a single-value custom field's linked entity: it reads the link as a
 * ChildLink, resolves lookups through the parent custom field, and sends nested path segments to
 * DelegateBasedSubResourceGetter.
 */
package jetbrains.charisma.customfields.common

import javax.ws.rs.Path
import javax.ws.rs.PathParam

import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

class CustomChildLinkResourceFactoryGetSubResourceForEntityClosure(private val parent: DatabaseSingleValueIssueCustomField<*>,
                                     private val property: KMutableProperty1<*, *>,
                                     private val meta: MetaData<*, *>?,
                                     entity: jetbrains.gap.resource.Entity,
                                     linkProperty: KMutableProperty1<*, *>,
                                     linkMeta: MetaData<*, *>?):
  ChildLink<Any, DatabaseEntity>(entity, linkProperty as KProperty1<Any, DatabaseEntity?>, linkMeta), DelegateBasedSubResourceGetter<DatabaseEntity> {

  /**
   * Each override names the supertype that handles it: reading comes from ChildLink, nested paths
   * from DelegateBasedSubResourceGetter.
   */
  override fun doGet(): DatabaseEntity? = super<ChildLink>.doGet()

  override fun doFind(value: DatabaseEntity): DatabaseEntity? =
    parent.findDatabaseEntity(value)

  override fun doGetSubResource(path: String): Any = super<DelegateBasedSubResourceGetter>.doGetSubResource(path)

  /**
   * Maps one extra path segment onto the delegate getter.
   */
  @Path("{path}")
  override fun getSubResource(@PathParam("path") path: String): Any =
    super<DelegateBasedSubResourceGetter>.getSubResource(path)
}

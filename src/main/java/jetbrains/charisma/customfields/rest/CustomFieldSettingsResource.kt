/*
 * Serves the singleton custom-field settings root at admin/customFieldSettings. Each GET builds a
 * fresh CustomFieldSettings. When the request carries issueId, that issue is first set as the
 * single-issue context through IssuesResource.
 */
package jetbrains.charisma.customfields.rest

import javax.ws.rs.Path
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo
import jetbrains.charisma.persistent.issue.IssuesResource
import jetbrains.gap.resource.get
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlin.reflect.KClass

@Path("admin/customFieldSettings")
@RestPublic
@JvmDefaultWithoutCompatibility
open class CustomFieldSettingsResource : SingletonRootEntityResource<CustomFieldSettings>,
  DelegateBasedSubResourceGetter<CustomFieldSettings> {
  override val baseType: KClass<out CustomFieldSettings>
    get() = CustomFieldSettings::class

  /**
   * Injected by JAX-RS; doGet reads issueId from it.
   */
  @Context
  private lateinit var args: UriInfo

  override fun doGet(): CustomFieldSettings? {
    // Runs before construction, so the context is in place when CustomFieldSettings is created;
    // without issueId this step is skipped.
    args.get("issueId")?.apply { IssuesResource.setContextSingleIssueSafe(transientEntityStore, this) }
    return CustomFieldSettings()
  }
}

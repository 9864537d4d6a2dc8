// Stand-in for the host's bundle merge plug-in: serves the module's merge component (POST MergeBundlesJob{source,
// target}) under admin/customFieldSettings/bundles/merge.
package jetbrains.charisma.rest.host

import javax.ws.rs.Path
import jetbrains.charisma.customfields.complex.common.MergeBundlesJob
import jetbrains.charisma.customfields.complex.common.MergeBundlesResourcePluginDoGetResourceClosure
import jetbrains.gap.resource.components.EditComponent

@Path("admin/customFieldSettings/bundles/merge")
class MergeBundlesResourcePlugin : EditComponent<MergeBundlesJob> by MergeBundlesResourcePluginDoGetResourceClosure()

/*
 * Registers REST documentation with the given GapDocContainer: first descriptions for the state
 * bundle element and state bundle entities, then the resource at
 * admin/customFieldSettings/bundles/state with its five operations. It keeps no state, so each
 * invoke call works only on the container passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.state.StateBundle
import jetbrains.charisma.customfields.complex.state.StateBundleElement
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal object StateBundleRestDocClosure : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        container.entity(StateBundleElement::class) {
            doc(StateBundleRestDocClosure1x1x1)
            // The default_ and doc calls inside this block apply only to this one property.
            property(StateBundleRestDocClosure1x1x2) {
                default_(StateBundleRestDocClosure1x1x3x1)
                doc(StateBundleRestDocClosure1x1x3x2)
            }
        }

        container.entity(StateBundle::class) {
            doc(StateBundleRestDocClosure1x2x1)
            property(StateBundleRestDocClosure1x2x2) {
                doc(StateBundleRestDocClosure1x2x3x1)
            }
        }

        container.resource(StateBundle::class, "admin/customFieldSettings/bundles/state") {
            doc(StateBundleRestDocClosure1x3x1)

            // One description shared by get, update and delete; getAll and create are not given
            // it.
            val id = "Database ID of the set of values."

            // getAll, create, get and update are passed the container itself, while delete gets
            // only the id text.
            getAll(StateBundleRestDocSpecialInlinedResourceLambda1x1(container))
            create(StateBundleRestDocSpecialInlinedResourceLambda1x2(container))
            get(StateBundleRestDocSpecialInlinedResourceLambda1x3(id, container))
            update(StateBundleRestDocSpecialInlinedResourceLambda1x4(id, container))
            delete(StateBundleRestDocClosure1x3x6(id))
        }
    }
}

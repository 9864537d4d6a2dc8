/*
 * Registers REST documentation for custom fields in a GapDocContainer. It first describes the
 * CustomField entity and its properties, then the admin/customFieldSettings/customFields resource
 * and its operations. Each property block gives a description and may add primary, default_ or
 * readOnly markers, or a nested sub-resource. Lambdas that document operations receive the same
 * container that this object was invoked with.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * As a stateless singleton of function type, it can be passed wherever a (GapDocContainer) -> Unit
 * is expected.
 */
internal object CustomFieldRestDocClosure : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {

        container.entity<CustomField> {
            doc(CustomFieldRestDocClosure1x1x1)

            // Some properties are identified through .ref and others are passed directly; keep the
            // same form when editing an existing entry.
            property(CustomFieldRestDocClosure1x1x2.ref) {
                primary(CustomFieldRestDocClosure1x1x3x1)
                doc(CustomFieldRestDocClosure1x1x3x2)
            }

            property(CustomFieldRestDocClosure1x1x4.ref) {
                primary(CustomFieldRestDocClosure1x1x5x1)
                doc(CustomFieldRestDocClosure1x1x5x2)
            }

            property(CustomFieldRestDocClosure1x1x6.ref) {
                primary(CustomFieldRestDocClosure1x1x7x1)
                doc(CustomFieldRestDocClosure1x1x7x2)
            }

            property(CustomFieldRestDocClosure1x1x8) {
                default_(CustomFieldRestDocClosure1x1x9x1)
                doc(CustomFieldRestDocClosure1x1x9x2)
            }

            property(CustomFieldRestDocClosure1x1x10) {
                doc(CustomFieldRestDocClosure1x1x11x1)
            }

            property(CustomFieldRestDocClosure1x1x12) {
                default_(CustomFieldRestDocClosure1x1x13x1)
                doc(CustomFieldRestDocClosure1x1x13x2)
            }

            property(CustomFieldRestDocClosure1x1x14) {
                doc(CustomFieldRestDocClosure1x1x15x1)
            }

            property(CustomFieldRestDocClosure1x1x16) {
                doc(CustomFieldRestDocClosure1x1x17x1)
                // The nested sub-resource documents get and update operations reached through this
                // property, and both lambdas share the outer container.
                subResource {
                    doc(CustomFieldRestDocClosure1x1x17x2x1)
                    get(CustomFieldRestDocSpecialInlinedEntityLambda1x1(container))
                    update(CustomFieldRestDocSpecialInlinedEntityLambda1x2(container))
                }
            }

            property(CustomFieldRestDocClosure1x1x18.ref) {
                // Two properties are marked readOnly; the next one also has a default_ value.
                readOnly(CustomFieldRestDocClosure1x1x19x1)
                doc(CustomFieldRestDocClosure1x1x19x2)
            }

            property(CustomFieldRestDocClosure1x1x20.ref) {
                default_(CustomFieldRestDocClosure1x1x21x1)
                readOnly(CustomFieldRestDocClosure1x1x21x2)
                doc(CustomFieldRestDocClosure1x1x21x3)
            }

            property(CustomFieldRestDocClosure1x1x22.ref) {
                doc(CustomFieldRestDocClosure1x1x23x1)
                subResource {
                    doc(CustomFieldRestDocClosure1x1x23x2x1)
                    // This sub-resource documents only getAll, with no single-item get or update
                    // as the earlier one has.
                    getAll(CustomFieldRestDocSpecialInlinedEntityLambda1x3(container))
                }
            }
        }

        // CustomField is given as both type arguments of the resource.
        container.resource<CustomField, CustomField>("admin/customFieldSettings/customFields") {
            doc(CustomFieldRestDocClosure1x2x1)
            getAll(CustomFieldRestDocSpecialInlinedResourceLambda1x1(container))
            create(CustomFieldRestDocSpecialInlinedResourceLambda1x2(container))

            // Shared description of the id parameter for update, delete and get
            val fieldIdDescription = "Database ID of the custom field."
            // Update, delete and get use one shared string so their id parameter wording stays
            // identical; getAll and create do not take it.
            update(CustomFieldRestDocSpecialInlinedResourceLambda1x3(fieldIdDescription, container))
            // Delete receives only the description and not the container, unlike the operations
            // around it.
            delete(CustomFieldRestDocClosure1x2x5(fieldIdDescription))
            get(CustomFieldRestDocSpecialInlinedResourceLambda1x4(fieldIdDescription, container))
        }
    }
}

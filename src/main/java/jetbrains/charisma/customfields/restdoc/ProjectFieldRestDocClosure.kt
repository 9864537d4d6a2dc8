/*
 * Builds the REST documentation for project custom fields by making declarations on a
 * GapDocContainer. Invoking the object with a builder first registers the base ProjectCustomField
 * entity, then each field subtype, then the customFields sub-resource of Project. Each entity
 * block gives a doc text, and each of its properties gets modifiers such as readOnly, primary or
 * default_ before its own doc text. The object keeps no state: every call works only on the
 * builder it receives, and that same builder is handed on to the sub-resource lambdas.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildProjectCustomField
import jetbrains.charisma.customfields.complex.common.BundleProjectCustomField
import jetbrains.charisma.customfields.complex.enumeration.EnumProjectCustomField
import jetbrains.charisma.customfields.complex.group.GroupProjectCustomField
import jetbrains.charisma.customfields.complex.ownedField.OwnedProjectCustomField
import jetbrains.charisma.customfields.complex.state.StateProjectCustomField
import jetbrains.charisma.customfields.complex.user.UserProjectCustomField
import jetbrains.charisma.customfields.complex.version.VersionProjectCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.simple.common.SimpleProjectCustomField
import jetbrains.charisma.persistent.Project
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Because this object implements (GapDocContainer) -> Unit, it can be passed wherever a builder
 * callback is expected and called like a function on a container.
 */
internal object ProjectFieldRestDocClosure : (GapDocContainer) -> Unit {

    /**
     * The registrations run in source order against the one builder: entities first, then the
     * sub-resource that refers to them.
     */
    override fun invoke(builder: GapDocContainer) {
        // The base type has the most properties. In every property block the modifiers come before
        // the doc call. The subtype blocks below add their own properties separately.
        builder.entity<ProjectCustomField> {
            doc(ProjectFieldRestDocClosure1x1x1)
            // This is the only property in the file marked primary, and it is also read-only.
            property(ProjectFieldRestDocClosure1x1x2) {
                readOnly(ProjectFieldRestDocClosure1x1x3x1)
                primary(ProjectFieldRestDocClosure1x1x3x2)
                doc(ProjectFieldRestDocClosure1x1x3x3)
            }
            property(ProjectFieldRestDocClosure1x1x4) {
                readOnly(ProjectFieldRestDocClosure1x1x5x1)
                doc(ProjectFieldRestDocClosure1x1x5x2)
            }
            property(ProjectFieldRestDocClosure1x1x6) {
                default_(ProjectFieldRestDocClosure1x1x7x1)
                doc(ProjectFieldRestDocClosure1x1x7x2)
            }
            property(ProjectFieldRestDocClosure1x1x8) {
                default_(ProjectFieldRestDocClosure1x1x9x1)
                doc(ProjectFieldRestDocClosure1x1x9x2)
            }
            property(ProjectFieldRestDocClosure1x1x10) {
                default_(ProjectFieldRestDocClosure1x1x11x1)
                doc(ProjectFieldRestDocClosure1x1x11x2)
            }
            property(ProjectFieldRestDocClosure1x1x12) {
                default_(ProjectFieldRestDocClosure1x1x13x1)
                doc(ProjectFieldRestDocClosure1x1x13x2)
            }
            property(ProjectFieldRestDocClosure1x1x14) {
                readOnly(ProjectFieldRestDocClosure1x1x15x1)
                doc(ProjectFieldRestDocClosure1x1x15x2)
            }
        }

        // From here on, every property block uses default_ and none uses readOnly; only the base
        // entity above mixes the two.
        builder.entity<GroupProjectCustomField> {
            doc(ProjectFieldRestDocClosure1x2x1)
            property(ProjectFieldRestDocClosure1x2x2) {
                default_(ProjectFieldRestDocClosure1x2x3x1)
                doc(ProjectFieldRestDocClosure1x2x3x2)
            }
        }

        // The star projections let the generic bundle type be registered once, whatever its two
        // type arguments are. It gets only a doc text and no properties.
        builder.entity<BundleProjectCustomField<*, *>> {
            doc(ProjectFieldRestDocClosure1x3x1)
        }

        builder.entity<UserProjectCustomField> {
            doc(ProjectFieldRestDocClosure1x4x1)
            property(ProjectFieldRestDocClosure1x4x2) {
                default_(ProjectFieldRestDocClosure1x4x3x1)
                doc(ProjectFieldRestDocClosure1x4x3x2)
            }
            property(ProjectFieldRestDocClosure1x4x4) {
                default_(ProjectFieldRestDocClosure1x4x5x1)
                doc(ProjectFieldRestDocClosure1x4x5x2)
            }
        }

        builder.entity<BuildProjectCustomField> {
            doc(ProjectFieldRestDocClosure1x5x1)
            property(ProjectFieldRestDocClosure1x5x2) {
                default_(ProjectFieldRestDocClosure1x5x3x1)
                doc(ProjectFieldRestDocClosure1x5x3x2)
            }
            property(ProjectFieldRestDocClosure1x5x4) {
                default_(ProjectFieldRestDocClosure1x5x5x1)
                doc(ProjectFieldRestDocClosure1x5x5x2)
            }
        }

        builder.entity<StateProjectCustomField> {
            doc(ProjectFieldRestDocClosure1x6x1)
            property(ProjectFieldRestDocClosure1x6x2) {
                default_(ProjectFieldRestDocClosure1x6x3x1)
                doc(ProjectFieldRestDocClosure1x6x3x2)
            }
            property(ProjectFieldRestDocClosure1x6x4) {
                default_(ProjectFieldRestDocClosure1x6x5x1)
                doc(ProjectFieldRestDocClosure1x6x5x2)
            }
        }

        builder.entity<VersionProjectCustomField> {
            doc(ProjectFieldRestDocClosure1x7x1)
            property(ProjectFieldRestDocClosure1x7x2) {
                default_(ProjectFieldRestDocClosure1x7x3x1)
                doc(ProjectFieldRestDocClosure1x7x3x2)
            }
            property(ProjectFieldRestDocClosure1x7x4) {
                default_(ProjectFieldRestDocClosure1x7x5x1)
                doc(ProjectFieldRestDocClosure1x7x5x2)
            }
        }

        builder.entity<OwnedProjectCustomField> {
            doc(ProjectFieldRestDocClosure1x8x1)
            property(ProjectFieldRestDocClosure1x8x2) {
                default_(ProjectFieldRestDocClosure1x8x3x1)
                doc(ProjectFieldRestDocClosure1x8x3x2)
            }
            property(ProjectFieldRestDocClosure1x8x4) {
                default_(ProjectFieldRestDocClosure1x8x5x1)
                doc(ProjectFieldRestDocClosure1x8x5x2)
            }
        }

        builder.entity<EnumProjectCustomField> {
            doc(ProjectFieldRestDocClosure1x9x1)
            property(ProjectFieldRestDocClosure1x9x2) {
                default_(ProjectFieldRestDocClosure1x9x3x1)
                doc(ProjectFieldRestDocClosure1x9x3x2)
            }
            property(ProjectFieldRestDocClosure1x9x4) {
                default_(ProjectFieldRestDocClosure1x9x5x1)
                doc(ProjectFieldRestDocClosure1x9x5x2)
            }
        }

        // Like the bundle entity, the simple field type gets a doc text and no property blocks.
        builder.entity<SimpleProjectCustomField> {
            doc(ProjectFieldRestDocClosure1x10x1)
        }

        // Declares the customFields collection under Project, whose elements are
        // ProjectCustomField, with one doc text and five operations.
        builder.subResource<Project, ProjectCustomField>("customFields") {
            doc(ProjectFieldRestDocClosure1x11x1)
            // getAll and create receive the builder itself, so their lambdas can reach the same
            // container this closure is filling.
            getAll(ProjectFieldRestDocSpecialInlinedSubResourceLambda1x1(builder))
            create(ProjectFieldRestDocSpecialInlinedSubResourceLambda1x2(builder))
            // shared by the update, get and delete methods
            val cfIdDescription = "Database ID of the project custom field."
            // update and get take both the shared ID text and the builder, so the three ID-based
            // operations describe the identifier with the same wording.
            update(ProjectFieldRestDocSpecialInlinedSubResourceLambda1x3(cfIdDescription, builder))
            get(ProjectFieldRestDocSpecialInlinedSubResourceLambda1x4(cfIdDescription, builder))
            // delete takes only the ID text and, unlike the other four operations, is not given
            // the builder.
            delete(ProjectFieldRestDocClosure1x11x6(cfIdDescription))
        }
    }
}

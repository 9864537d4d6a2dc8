/*
 * Adds REST documentation for build bundles to a GapDocContainer whenever this function object is
 * invoked. It appends entity docs for BuildBundle and BuildBundleElement, each with one documented
 * property. It then adds a root resource at the build bundles admin path with getAll, get, create,
 * update and delete. A shared bundle-ID description is passed to get, update and delete.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundle
import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

internal object BuildBundleRestDocClosure : (GapDocContainer) -> Unit {

    override fun invoke(docContainer: GapDocContainer) {
        docContainer.entities += GapEntityDocRef(BuildBundle::class)
            .apply {
                doc(BuildBundleRestDocClosure1x1x1)
                property(BuildBundleRestDocClosure1x1x2) { doc(BuildBundleRestDocClosure1x1x3x1) }
            }
        docContainer.entities += GapEntityDocRef(BuildBundleElement::class)
            .apply {
                doc(BuildBundleRestDocClosure1x2x1)
                property(BuildBundleRestDocClosure1x2x2) {
                    // Unlike the BuildBundle property, this one also gets a default value before
                    // its doc text.
                    default_(BuildBundleRestDocClosure1x2x3x1)
                    doc(BuildBundleRestDocClosure1x2x3x2)
                }
            }
        docContainer.resources += GapRootResourceDocRef(
            BuildBundle::class,
            BuildBundle::class,
            "admin/customFieldSettings/bundles/build"
        ).apply {
            doc(BuildBundleRestDocClosure1x3x1)
            val bundleIdDescription = "Database ID of the bundle."

            getAll(BuildBundleRestDocSpecialInlinedResourceLambda1x1(docContainer))

            get(BuildBundleRestDocSpecialInlinedResourceLambda1x2(bundleIdDescription, docContainer))
            create(BuildBundleRestDocSpecialInlinedResourceLambda1x3(docContainer))

            update(BuildBundleRestDocSpecialInlinedResourceLambda1x4(bundleIdDescription, docContainer))
            // delete's builder receives only the ID description, not the container as the other
            // operations do.
            delete(BuildBundleRestDocClosure1x3x6(bundleIdDescription))
        }
    }
}

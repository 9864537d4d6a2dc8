/*
 * Registers REST documentation in a GapDocContainer: descriptions for the Bundle and UserBundle
 * entities and for the user bundle endpoints under the admin settings path. Invoke works in three
 * steps: it describes Bundle, then three UserBundle properties that each carry a nested
 * sub-resource, and finally the top-level resource with its CRUD operations. Some lambda objects
 * receive the container, so they can look up other registered documentation.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal object UserBundleRestDocClosure : (GapDocContainer) -> Unit {
  override fun invoke(container: GapDocContainer) {
    container.entity<Bundle> {
      doc(UserBundleRestDocClosure1x1x1)
      property(UserBundleRestDocClosure1x1x2) {
        doc(UserBundleRestDocClosure1x1x3x1)
      }
    }

    container.entity<UserBundle> {
      doc(UserBundleRestDocClosure1x2x1)
      property(UserBundleRestDocClosure1x2x2) {
        doc(UserBundleRestDocClosure1x2x3x1)
        subResource {
          title(UserBundleRestDocClosure1x2x3x2x1)
          doc(UserBundleRestDocClosure1x2x3x2x2)
          // The same ID description goes to both get and delete, so both operations document the
          // group path parameter identically.
          val groupIdDoc = "Database ID of the user group."
          getAll(UserBundleRestDocSpecialInlinedEntityLambda1x1(container))
          get(UserBundleRestDocSpecialInlinedEntityLambda1x2(groupIdDoc, container))
          create(UserBundleRestDocSpecialInlinedEntityLambda1x3(container))
          delete(UserBundleRestDocClosure1x2x3x2x6(groupIdDoc))
        }
      }
      property(UserBundleRestDocClosure1x2x4) {
        doc(UserBundleRestDocClosure1x2x5x1)
        subResource {
          title(UserBundleRestDocClosure1x2x5x2x1)
          doc(UserBundleRestDocClosure1x2x5x2x2)
          val userIdDoc = "Database ID of the user."
          getAll(UserBundleRestDocSpecialInlinedEntityLambda1x4(container))
          get(UserBundleRestDocSpecialInlinedEntityLambda1x5(userIdDoc, container))
          create(UserBundleRestDocSpecialInlinedEntityLambda1x6(container))
          delete(UserBundleRestDocClosure1x2x5x2x6(userIdDoc))
        }
      }
      property(UserBundleRestDocClosure1x2x6) {
        // This property is marked read-only, and its sub-resource documents only getAll, with no
        // get, create or delete.
        readOnly(UserBundleRestDocClosure1x2x7x1)
        doc(UserBundleRestDocClosure1x2x7x2)
        subResource {
          title(UserBundleRestDocClosure1x2x7x3x1)
          doc(UserBundleRestDocClosure1x2x7x3x2)
          getAll(UserBundleRestDocSpecialInlinedEntityLambda1x7(container))
        }
      }
    }

    // Both type arguments are UserBundle, and the string is the endpoint path these operations
    // document.
    container.resource<UserBundle, UserBundle>("admin/customFieldSettings/bundles/user") {
      doc(UserBundleRestDocClosure1x3x1)
      // Shared by get, update and delete, the three operations that address one bundle by ID.
      val bundleIdDescription = "Database ID of the bundle."
      getAll(UserBundleRestDocSpecialInlinedResourceLambda1x1(container))
      get(UserBundleRestDocSpecialInlinedResourceLambda1x2(bundleIdDescription, container))
      create(UserBundleRestDocSpecialInlinedResourceLambda1x3(container))
      update(UserBundleRestDocSpecialInlinedResourceLambda1x4(bundleIdDescription, container))
      delete(UserBundleRestDocClosure1x3x6(bundleIdDescription))
    }
  }
}

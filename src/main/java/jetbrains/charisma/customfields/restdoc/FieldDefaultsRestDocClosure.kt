/*
 * Fills a GapDocContainer with REST documentation for CustomFieldDefaults and seven other defaults
 * types. The object is itself a function from the container to Unit, so it can be passed as a
 * value and then invoked on a container. Invoking it describes each type in turn. Each entity
 * block attaches a doc value to its type. Inside property blocks it also attaches a per-property
 * default_ or readOnly entry. Every value it passes comes from the
 * FieldDefaultsRestDocClosure1x... symbols.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.enumeration.EnumBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.state.StateBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.user.UserCustomFieldDefaults
import jetbrains.charisma.customfields.complex.version.VersionBundleCustomFieldDefaults
import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Because it is an object that implements the function type, no instance has to be created before
 * handing it over, and all of its work is in invoke.
 */
internal object FieldDefaultsRestDocClosure : (GapDocContainer) -> Unit {
  /**
   * Nothing is returned, so the only effect is through the entity calls made on p1.
   */
  override fun invoke(p1: GapDocContainer) {
    p1.entity<CustomFieldDefaults> {
      doc(FieldDefaultsRestDocClosure1x1x1)
      // The base type gets four properties: the first three carry a default_ entry, while the
      // fourth carries a readOnly entry instead of a default.
      property(FieldDefaultsRestDocClosure1x1x2) {
        default_(FieldDefaultsRestDocClosure1x1x3x1)
        doc(FieldDefaultsRestDocClosure1x1x3x2)
      }
      property(FieldDefaultsRestDocClosure1x1x4) {
        default_(FieldDefaultsRestDocClosure1x1x5x1)
        doc(FieldDefaultsRestDocClosure1x1x5x2)
      }
      property(FieldDefaultsRestDocClosure1x1x6) {
        default_(FieldDefaultsRestDocClosure1x1x7x1)
        doc(FieldDefaultsRestDocClosure1x1x7x2)
      }
      property(FieldDefaultsRestDocClosure1x1x8) {
        readOnly(FieldDefaultsRestDocClosure1x1x9x1)
        doc(FieldDefaultsRestDocClosure1x1x9x2)
      }
    }
    // The star projections name the generic bundle type without fixing its two type arguments;
    // this block adds only a type-level doc and no properties.
    p1.entity<BundleCustomFieldDefaults<*, *>> {
      doc(FieldDefaultsRestDocClosure1x2x1)
    }
    // Each of the six remaining types has the same shape: one doc for the type, then two
    // properties, each with a default_ followed by a doc.
    p1.entity<UserCustomFieldDefaults> {
      doc(FieldDefaultsRestDocClosure1x3x1)
      property(FieldDefaultsRestDocClosure1x3x2) {
        default_(FieldDefaultsRestDocClosure1x3x3x1)
        doc(FieldDefaultsRestDocClosure1x3x3x2)
      }
      property(FieldDefaultsRestDocClosure1x3x4) {
        default_(FieldDefaultsRestDocClosure1x3x5x1)
        doc(FieldDefaultsRestDocClosure1x3x5x2)
      }
    }
    p1.entity<BuildBundleCustomFieldDefaults> {
      doc(FieldDefaultsRestDocClosure1x4x1)
      property(FieldDefaultsRestDocClosure1x4x2) {
        default_(FieldDefaultsRestDocClosure1x4x3x1)
        doc(FieldDefaultsRestDocClosure1x4x3x2)
      }
      property(FieldDefaultsRestDocClosure1x4x4) {
        default_(FieldDefaultsRestDocClosure1x4x5x1)
        doc(FieldDefaultsRestDocClosure1x4x5x2)
      }
    }
    p1.entity<StateBundleCustomFieldDefaults> {
      doc(FieldDefaultsRestDocClosure1x5x1)
      property(FieldDefaultsRestDocClosure1x5x2) {
        default_(FieldDefaultsRestDocClosure1x5x3x1)
        doc(FieldDefaultsRestDocClosure1x5x3x2)
      }
      property(FieldDefaultsRestDocClosure1x5x4) {
        default_(FieldDefaultsRestDocClosure1x5x5x1)
        doc(FieldDefaultsRestDocClosure1x5x5x2)
      }
    }
    p1.entity<VersionBundleCustomFieldDefaults> {
      doc(FieldDefaultsRestDocClosure1x6x1)
      property(FieldDefaultsRestDocClosure1x6x2) {
        default_(FieldDefaultsRestDocClosure1x6x3x1)
        doc(FieldDefaultsRestDocClosure1x6x3x2)
      }
      property(FieldDefaultsRestDocClosure1x6x4) {
        default_(FieldDefaultsRestDocClosure1x6x5x1)
        doc(FieldDefaultsRestDocClosure1x6x5x2)
      }
    }
    p1.entity<EnumBundleCustomFieldDefaults> {
      doc(FieldDefaultsRestDocClosure1x7x1)
      property(FieldDefaultsRestDocClosure1x7x2) {
        default_(FieldDefaultsRestDocClosure1x7x3x1)
        doc(FieldDefaultsRestDocClosure1x7x3x2)
      }
      property(FieldDefaultsRestDocClosure1x7x4) {
        default_(FieldDefaultsRestDocClosure1x7x5x1)
        doc(FieldDefaultsRestDocClosure1x7x5x2)
      }
    }
    // This is the last block; documenting another defaults type means adding one more entity call
    // of the same shape to invoke.
    p1.entity<OwnedBundleCustomFieldDefaults> {
      doc(FieldDefaultsRestDocClosure1x8x1)
      property(FieldDefaultsRestDocClosure1x8x2) {
        default_(FieldDefaultsRestDocClosure1x8x3x1)
        doc(FieldDefaultsRestDocClosure1x8x3x2)
      }
      property(FieldDefaultsRestDocClosure1x8x4) {
        default_(FieldDefaultsRestDocClosure1x8x5x1)
        doc(FieldDefaultsRestDocClosure1x8x5x2)
      }
    }
  }
}

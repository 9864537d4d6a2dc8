package jetbrains.charisma.customfields.oldRest

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.api.customfields.FieldValueRenderer

// the parameters a project field adds to its prototype in the old REST API: the bundle of a bundle field
val XdProjectCustomField.additionalParameters: Map<Any, Any?>
    get() = bundle?.let { mapOf<Any, Any?>("bundle" to it.name) } ?: emptyMap()

// renders one value of the field
val XdProjectCustomField.singleValueRenderer: FieldValueRenderer
    get() = valueRenderer

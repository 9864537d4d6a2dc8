/*
 * Exposes the custom field's isAutoAttached property as a singleton mutable property, delegating
 * every get and set to that property reference.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField
import kotlin.reflect.KMutableProperty1

object CustomFieldRestDocClosure1x1x8 : KMutableProperty1<CustomField, Boolean> by CustomField::isAutoAttached

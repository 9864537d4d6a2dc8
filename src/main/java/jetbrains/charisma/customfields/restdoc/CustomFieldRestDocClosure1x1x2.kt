/*
 * Holds an unbound reference to the CustomField name property; the receiver comes at read time.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField

internal object CustomFieldRestDocClosure1x1x2 {
    val ref = CustomField::name
}

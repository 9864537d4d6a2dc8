/*
 * Object that acts as the mutable prototype property of a project field, delegating get and set to
 * XdProjectCustomField::prototype.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import kotlin.reflect.KMutableProperty1

internal object AutoAttachHandlerImplAttachPrototypesClosure2 :
        KMutableProperty1<XdProjectCustomField, XdCustomFieldPrototype> by XdProjectCustomField::prototype

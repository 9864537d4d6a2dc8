/*
 * Exposes XdProjectCustomField::prototype as a singleton KMutableProperty1 by delegating every
 * property member to that reference.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import kotlin.reflect.KMutableProperty1

internal object YouTrackCustomFieldsSecurityGetProjectsToWriteOperationsFieldsClosure :
        KMutableProperty1<XdProjectCustomField, XdCustomFieldPrototype> by XdProjectCustomField::prototype

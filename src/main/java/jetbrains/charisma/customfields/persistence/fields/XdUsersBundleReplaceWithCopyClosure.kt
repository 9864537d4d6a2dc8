/*
 * Exposes XdUserProjectCustomField's bundle property as a mutable property reference typed to
 * XdUsersBundle.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import kotlin.reflect.KMutableProperty1

internal val XdUsersBundleReplaceWithCopyClosure: KMutableProperty1<XdUserProjectCustomField, XdUsersBundle> get() = XdUserProjectCustomField::bundle

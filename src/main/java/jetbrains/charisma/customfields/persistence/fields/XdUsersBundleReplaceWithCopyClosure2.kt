/*
 * Exposes XdUserProjectCustomField's project property as a mutable property reference, built by a
 * getter on each read.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlin.reflect.KMutableProperty1

internal val XdUsersBundleReplaceWithCopyClosure2: KMutableProperty1<XdUserProjectCustomField, XdProject> get() = XdUserProjectCustomField::project

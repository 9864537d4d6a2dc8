/*
 * Fetch the two version key beans by name from ServiceLocator on each read, without caching. If a
 * bean of another type is registered under that name, the cast throws ClassCastException.
 */
@file:JvmName("VersionTreeKeyKt")

package jetbrains.charisma.customfields.complex.version

import jetbrains.springframework.configuration.runtime.ServiceLocator

val versionTreeKey: VersionTreeKey
    get() = ServiceLocator.getBean("versionTreeKey") as VersionTreeKey


val versionGroupTreeKey: VersionGroupTreeKey
    get() = ServiceLocator.getBean("versionGroupTreeKey") as VersionGroupTreeKey

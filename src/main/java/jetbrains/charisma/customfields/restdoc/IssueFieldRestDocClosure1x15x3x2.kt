/*
 * Parameterless function object that returns the KClass of VersionBundleElement on every call,
 * holding no state.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionBundleElement
import kotlin.reflect.KClass

object IssueFieldRestDocClosure1x15x3x2: ()-> KClass<VersionBundleElement> {
    override fun invoke(): KClass<VersionBundleElement> = VersionBundleElement::class
}

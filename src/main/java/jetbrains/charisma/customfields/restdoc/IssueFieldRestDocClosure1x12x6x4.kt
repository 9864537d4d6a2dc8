/*
 * A singleton no-argument function that builds the list of element classes BuildBundleElement,
 * VersionBundleElement, OwnedBundleElement, EnumBundleElement, UserGroup and User.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement
import jetbrains.charisma.customfields.complex.version.VersionBundleElement
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import kotlin.reflect.KClass

internal object IssueFieldRestDocClosure1x12x6x4 : () -> List<KClass<*>> {
    /**
     * Each call creates a new read-only list of exactly six entries in this order, so reordering
     * or adding lines here changes what callers iterate over.
     */
    override fun invoke(): List<KClass<*>> = listOf(
        BuildBundleElement::class,
        VersionBundleElement::class,
        OwnedBundleElement::class,
        EnumBundleElement::class,
        UserGroup::class,
        User::class
    )
}

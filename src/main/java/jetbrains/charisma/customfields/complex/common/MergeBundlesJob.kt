/*
 * Carries a bundle merge request and its result as a delegate-backed resource, with an optional
 * source and a required target bundle.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate

open class MergeBundlesJob : DelegateProvider<MergeBundlesJob>() {

    var source: Bundle? by nullableDelegate()

    var target: Bundle by delegate()

    /**
     * The id joins the source id, or nothing when source is null, with the target id; source "a"
     * and target "b" give "ab".
     */
    override val id: String
        get() = "${source?.id ?: ""}${target.id}"

}

/*
 * Carries an optional old and new bundle element together as one resource entity.
 */
package jetbrains.charisma.customfields.complex.common

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity

open class ReplaceTask(val oldElement: BundleElement? = null, val newElement: BundleElement? = null) : Entity() {
    /**
     * The id is always empty and is left out of JSON output.
     */
    @get:JsonIgnore
    override val id: String
        get() = ""
}

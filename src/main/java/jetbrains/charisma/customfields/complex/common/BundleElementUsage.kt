/*
 * Abstract record of one place where a bundle element is used; subclasses implement removal.
 */
package jetbrains.charisma.customfields.complex.common

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured

public abstract class BundleElementUsage(val value: BundleElement? = null) : Entity(), Secured {
    /**
     * Every usage reports an empty id, hidden from JSON serialization.
     */
    @get:JsonIgnore
    override val id: String get() = ""
    public abstract fun remove()
}

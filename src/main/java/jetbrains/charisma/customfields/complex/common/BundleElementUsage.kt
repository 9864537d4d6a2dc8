package jetbrains.charisma.customfields.complex.common

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured

public abstract class BundleElementUsage(val value: BundleElement? = null) : Entity(), Secured {
    @JsonIgnore
    override fun getId(): String  = ""
    public abstract fun remove()
}

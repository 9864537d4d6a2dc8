package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.complex.common.FieldImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.legacy.flush
import kotlinx.dnq.XdEntity
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

@ApiClass
@ApiDoc("Base class for the values that are stored in a bundle.")
abstract class XdField(entity: Entity) : XdEntity(entity) {
    var name by xdRequiredStringProp()
    var ordinal by xdIntProp()
    var bundle: XdFieldBundle<*>? by xdLink0_1(XdFieldBundle<*>::children)
    var archived by xdBooleanProp()
    var description by xdStringProp()
    var colorIndex by xdIntProp()

    open fun getPresentation(): String = name

    open fun copyProperties(from: XdField) {
        description = from.description
        ordinal = from.ordinal
        colorIndex = from.colorIndex
        archived = from.archived
    }

    fun createCopy(bundle: XdFieldBundle<*>): XdField = bundle.createElement(name).also { it.copyProperties(this) }

    // takes the value out of its bundle; RemoveFieldHandlers then clear what still refers to it (defaults,
    // conditions, the values of issues)
    fun remove() {
        bundle = null
    }

    // merges this value into target; merge does the work for this value
    fun merge(target: XdField, merge: (XdField) -> Unit) {
        if (target != this) merge(this)
    }

    companion object : XdLegacyEntityType<FieldImpl, XdField>() {
        // points every usage of from at to, then deletes from
        fun merge(from: XdField, to: XdField) {
            mergeFieldHandlers.handlers.forEach {
                it.handleFieldMerge(from, to)
                flush()
            }
            from.delete()
        }
    }
}

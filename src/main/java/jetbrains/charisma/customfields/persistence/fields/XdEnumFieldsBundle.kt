/*
 * Bundle of enum values: it creates its XdEnumField elements, copies itself together with all of
 * its children, and exposes its sorted children as a query.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery

@ApiClass
class XdEnumFieldsBundle(entity: Entity) : XdFieldBundle<XdEnumField>(entity) {
    companion object : XdNaturalEntityType<XdEnumFieldsBundle>("EnumFieldsBundle", LegacyStoreContainer)

    override val sortedElements: XdQuery<XdEnumField>
        get() = sortedChildren.asQuery(XdEnumField)

    override fun createCopy(name: String): XdBundle<XdEnumField> = XdEnumFieldsBundle.new {
        this.name = name
        /**
         * Each child is copied into the new bundle through createElement, keeping its name and the
         * properties copied by copyProperties.
         */
        this@XdEnumFieldsBundle.children.asIterable().forEach { it.createCopy(this) }
    }

    override fun createElement(name: String): XdEnumField = XdEnumField.new {
        this.name = name
        // Setting the bundle link adds the value to that bundle's children.
        this.bundle = this@XdEnumFieldsBundle
    }
}

/*
 * Represents a bundle of state values stored under the "StatesBundle" entity type. It exposes its
 * sorted children as a state query, creates new or copied states tied to a bundle, and checks
 * localized names before the base lookup.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

@ApiClass
class XdStatesBundle(entity: Entity) : XdFieldBundle<XdState>(entity) {
    companion object : XdNaturalEntityType<XdStatesBundle>("StatesBundle", LegacyStoreContainer)

    override val sortedElements: XdQuery<XdState>
        get() = sortedChildren.asQuery(XdState)
    override fun createCopy(name: String): XdBundle<XdState> = XdStatesBundle.new {
        this.name = name
        /**
         * Each child state is copied with the new bundle passed in as its bundle.
         */
        this@XdStatesBundle.children.asIterable().map { it.createCopy(this) }
    }

    override fun createElement(name: String): XdState = XdState.new {
        this.name = name
        this.bundle = this@XdStatesBundle
    }

    // An existing element is first looked up by its localized name
    override fun findOrCreateElement(name: String): XdField {
        // The first child whose localized name matches wins; with no match, the base bundle's
        // lookup decides.
        return children.query(XdLocalizableField::localizedName eq name).firstOrNull() as XdField? ?: super.findOrCreateElement(name)
    }

}

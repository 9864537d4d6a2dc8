/*
 * Defines the bundle that holds build values. It adds assemble date to the sort options it
 * inherits, returns its sorted children typed as builds, and creates builds bound to itself. The
 * element factories differ: one reuses a build with the same name, the other always adds a new
 * one. Copying clones every child into a new bundle.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.XdQuery

@ApiClass
class XdBuildsBundle(entity: Entity) : XdFieldBundle<XdBuild>(entity) {

    companion object : XdNaturalEntityType<XdBuildsBundle>("BuildsBundle", LegacyStoreContainer)

    override val supportedSortProperties: Collection<XdBundleSortingProperty>
        get() = super.supportedSortProperties + XdBundleSortingProperty.ASSEMBLE_DATE

    override val sortedElements: XdQuery<XdBuild>
        get() = this.sortedChildren.asQuery(XdBuild)

    override fun findOrCreateElement(name: String): XdBuild {
        // Looks up a build by this bundle and name. The block runs only when no match exists, so a
        // second call with the same name returns the existing build.
        return XdBuild.findOrNew(
                XdBuild.query((XdBuild::bundle eq this) and (XdBuild::name eq name))
        ) {
            this.name = name
            this.bundle = this@XdBuildsBundle
        }
    }

    override fun createElement(name: String): XdBuild {
        // Unlike findOrCreateElement, this never checks for an existing name, so duplicates are
        // possible.
        return XdBuild.new {
            this.name = name
            this.bundle = this@XdBuildsBundle
        }
    }

    override fun createCopy(name: String): XdBundle<XdBuild> {
        return XdBuildsBundle.new {
            this.name = name
            // Each child is copied into the new bundle being built (this), not into the source
            // bundle.
            this@XdBuildsBundle.children.asIterable().forEach {
                it.createCopy(this)
            }
        }
    }
}

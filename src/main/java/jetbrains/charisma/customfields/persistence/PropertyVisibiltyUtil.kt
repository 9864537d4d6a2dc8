/*
 * Records which custom field prototypes a visibility entity shows, stored as overrides against
 * each prototype's defaultVisibility. hiddenFields holds default-visible prototypes that are
 * switched off, and shownFields holds default-hidden prototypes that are switched on. setVisible
 * and isVisible both choose the set by the prototype's current default, and visibleFields builds
 * the full visible set as a query. Each search request owns one such visibility entity as a child.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.youtrack.persistent.XdPropertyVisibility
import jetbrains.youtrack.persistent.XdSearchRequest

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union
import kotlinx.dnq.xdChild1
import kotlinx.dnq.xdLink0_N

/**
 * With CLEAR, deleting a prototype drops it from this set instead of blocking the delete.
 */
val XdPropertyVisibility.hiddenFields : XdMutableQuery<XdCustomFieldPrototype>
        by xdLink0_N(XdCustomFieldPrototype, onDelete = OnDeletePolicy.CLEAR)

val XdPropertyVisibility.shownFields : XdMutableQuery<XdCustomFieldPrototype>
        by xdLink0_N(XdCustomFieldPrototype, onDelete = OnDeletePolicy.CLEAR)

// Fields visible by default, minus the explicitly hidden ones, plus the explicitly shown ones
val XdPropertyVisibility.visibleFields: XdQuery<XdCustomFieldPrototype>
    get() {
        // Example: A and B are visible by default, B is hidden, and C is shown, so the result is A
        // and C.
        val allPublic = XdCustomFieldPrototype.query(XdCustomFieldPrototype::defaultVisibility eq true)
        return allPublic
                .exclude(hiddenFields)
                .union(shownFields)
    }

fun XdPropertyVisibility.setVisible(customFieldPrototype: XdCustomFieldPrototype, value: Boolean) {
    // Only the set that matches the prototype's default is touched, so turning a default-visible
    // field on just removes any hide override.
    if (customFieldPrototype.defaultVisibility) {
        when (value) {
            true -> hiddenFields.remove(customFieldPrototype)
            else -> hiddenFields.add(customFieldPrototype)
        }
    } else {
        when (value) {
            true -> shownFields.add(customFieldPrototype)
            else -> shownFields.remove(customFieldPrototype)
        }
    }
}

/**
 * Reads the same set that setVisible writes.
 */
fun XdPropertyVisibility.isVisible(customFieldPrototype: XdCustomFieldPrototype): Boolean {
    return when {
        customFieldPrototype.defaultVisibility -> !this.hiddenFields.contains(customFieldPrototype)
        else -> this.shownFields.contains(customFieldPrototype)
    }
}

/**
 * The search request owns this required child, which links back through searchRequest.
 */
var XdSearchRequest.propertyVisibility: XdPropertyVisibility by xdChild1(XdPropertyVisibility::searchRequest)

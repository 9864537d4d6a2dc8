/*
 * Exposes the fixed palette of field colors at admin/colors as an in-memory list of styles.
 */
package jetbrains.charisma.customfields.rest

import javax.ws.rs.Path

import jetbrains.charisma.persistence.customfields.FieldStyle
import jetbrains.charisma.persistent.globalSettings.InMemorySequenceResource
import jetbrains.youtrack.core.color.IndexedPallet

@Path("admin/colors")
class FieldColorsResource : InMemorySequenceResource<FieldStyle>() {

    override fun getAll(): Sequence<FieldStyle> {
        // Builds one FieldStyle per palette entry from its index on every call.
        return IndexedPallet.values().map { FieldStyle(it.index)}.asSequence()
    }
}

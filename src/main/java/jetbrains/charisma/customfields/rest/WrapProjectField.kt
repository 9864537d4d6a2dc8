@file:JvmName("WrapProjectFieldKt")

package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.toXd

/** The project field [entity] as the REST class of its field type. */
fun wrapProjectField(entity: Entity): ProjectCustomField =
        getBundleTypeAwareCollection().getTypeAware(entity.toXd<XdProjectCustomField>().prototype.type).wrapProjectCustomField(entity)

package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdBundle
import kotlinx.dnq.query.isEmpty

/** Deletes the bundle when no project field and no field defaults use it. */
fun XdBundle<*>.removeIfUnused() {
    if (projectFieldUsages.isEmpty && fieldDefaultUsages.isEmpty) {
        delete()
    }
}

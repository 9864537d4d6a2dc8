// Stand-in for the persistence library (jetbrains.exodus.database.exceptions): constraint violations.
package jetbrains.exodus.database.exceptions

import jetbrains.exodus.entitystore.Entity

open class DataIntegrityViolationException(message: String, val entity: Entity? = null) : RuntimeException(message)

open class UserConstraintValidationException @JvmOverloads constructor(message: String, entity: Entity? = null) :
    DataIntegrityViolationException(message, entity)

/** Thrown at flush (and by business code); the transaction is rolled back. */
open class ConstraintsValidationException(vararg val causes: DataIntegrityViolationException) :
    RuntimeException(causes.joinToString("; ") { it.message ?: "" }, causes.firstOrNull())

/*
 * Changes the type name of every custom field prototype stored with the read-only type name to the
 * string type name, writes the changes, then marks itself applied.
 */
package jetbrains.charisma.customfields.refactoring

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

open class RefactoringRemoveReadOnlyFields : XdRefactoring() {
  val readonlyName = "jetbrains.charisma.customfields.simple.readOnly.ReadOnlyFieldType"
  val stringName = "jetbrains.charisma.customfields.simple.string.StringFieldType"

  override fun apply(meta: XdApplicationMetaData) {
    // Matching is by exact string, so prototypes already on the string type are untouched and a
    // second run finds nothing.
    query(XdAbstractCustomFieldPrototype, XdAbstractCustomFieldPrototype::typeName eq readonlyName)
        .asIterable()
        .forEach { it.typeName = stringName }

    // Flushing before markApplied writes the changes before the refactoring is marked done.
    flush()

    markApplied()
  }
}

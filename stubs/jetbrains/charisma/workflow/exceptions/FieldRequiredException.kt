// Stand-in for the host's workflow errors (jetbrains.charisma.workflow.exceptions): a rule found a required field
// of an issue empty.
package jetbrains.charisma.workflow.exceptions

import jetbrains.exodus.entitystore.Entity

class FieldRequiredException(val issue: Entity, val ruleName: String, val fieldPresentation: String) :
    RuntimeException("$fieldPresentation is required (rule $ruleName)")

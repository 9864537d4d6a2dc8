package jetbrains.charisma.customfields.simple.string

import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValue
import jetbrains.youtrack.api.commands.ICommandExecutorFactory

/** A string value of a string field in a query or command; the value is also its name. */
open class StringFieldValue(value: String, description: String) :
        SimpleIssueFieldValue<String>(value, value, description, 0), ICommandExecutorFactory

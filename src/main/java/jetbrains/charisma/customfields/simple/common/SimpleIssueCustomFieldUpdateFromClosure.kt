package jetbrains.charisma.customfields.simple.common

/** The property [SimpleIssueCustomField.updateFrom] copies from the field given by the client. */
internal val SimpleIssueCustomFieldUpdateFromClosure = SimpleIssueCustomField::value

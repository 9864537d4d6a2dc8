/*
 * Resolves each predefined field as a Spring bean by its name through the service locator and
 * casts it to SuppliedField. A missing bean, or one of another type, fails at the call. Nothing is
 * cached, so every call asks the locator again.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getIssueType() = ServiceLocator.getBean("issueType") as SuppliedField
fun getIssuePriority() = ServiceLocator.getBean("issuePriority") as SuppliedField
fun getIssueState() = ServiceLocator.getBean("issueState") as SuppliedField
fun getIssueSubsystem() = ServiceLocator.getBean("issueSubsystem") as SuppliedField
fun getIssueFixBuild() = ServiceLocator.getBean("issueFixBuild") as SuppliedField
fun getIssueAssignee() = ServiceLocator.getBean("issueAssignee") as SuppliedField
fun getIssueAffectedVersions() = ServiceLocator.getBean("issueAffectedVersions") as SuppliedField
fun getIssueFixVersions() = ServiceLocator.getBean("issueFixVersions") as SuppliedField
fun getIssueDueDate() = ServiceLocator.getBean("issueDueDate") as SuppliedField

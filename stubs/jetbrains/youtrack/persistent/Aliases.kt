// Stand-in for the host's entity names in jetbrains.youtrack.persistent: the same entity classes as in
// jetbrains.youtrack.core.persistent.issue / .user, under their second package.
package jetbrains.youtrack.persistent

typealias XdIssue = jetbrains.youtrack.core.persistent.issue.XdIssue
typealias XdProject = jetbrains.youtrack.core.persistent.issue.XdProject
typealias XdUser = jetbrains.youtrack.core.persistent.user.XdUser
typealias XdUserGroup = jetbrains.youtrack.core.persistent.user.XdUserGroup

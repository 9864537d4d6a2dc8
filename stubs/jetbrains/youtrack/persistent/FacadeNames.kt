// Stand-in for the host's Kotlin file classes XdIssueExtKt and XdIssueCommentKt (jetbrains.youtrack.persistent),
// which the module names as owners of the extension properties `voters` and `reactions`.
package jetbrains.youtrack.persistent

object XdIssueExtKt

object XdIssueCommentKt

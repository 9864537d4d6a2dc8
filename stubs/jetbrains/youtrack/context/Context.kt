// Stand-in for the host's execution context (jetbrains.youtrack.context): what a request or job runs in.
package jetbrains.youtrack.context

interface Context

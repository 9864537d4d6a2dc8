// Stand-in for the host's saved-search watch rule kinds (jetbrains.youtrack.core.watchFolder).
package jetbrains.youtrack.core.watchFolder

enum class RuleType { NOTIFY_ON_NEW_ISSUE }

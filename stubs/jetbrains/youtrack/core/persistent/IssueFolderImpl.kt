// Stand-in for the host's legacy issue-folder helpers (jetbrains.youtrack.core.persistent).
package jetbrains.youtrack.core.persistent

object IssueFolderImpl {
    /** Shown for a folder that has no name. */
    @JvmStatic
    fun getNullName(): String = "<no name>"
}

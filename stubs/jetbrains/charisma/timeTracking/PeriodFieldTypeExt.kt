// Stand-in for the host's time tracking (jetbrains.charisma.timeTracking): what the period field type offers it.
package jetbrains.charisma.timeTracking

import jetbrains.exodus.entitystore.Entity

interface PeriodFieldTypeExt {
    /** False when time tracking computes the issue's period value, so users may not edit it. */
    fun isWriteAccessibleAccordingToTimeTracking(issue: Entity): Boolean

    /** Clears the issue's period values that time tracking keeps. */
    fun clearValuesSafe(issue: Entity)
}

// Stand-in for the host's Hub (Ring) data (jetbrains.charisma.ring): the Hub ids of users, known only when Hub is
// on (jetbrains.youtrack.config.ringConfig) and an id was registered.
package jetbrains.charisma.ring

import java.util.concurrent.ConcurrentHashMap
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.persistent.user.XdUser

class RingDataStore {
    private val userIds = ConcurrentHashMap<String, String>()

    fun getUserRingId(user: XdUser): String? = if (ringConfig.isEnabled) userIds[user.login] else null

    fun setUserRingId(user: XdUser, ringId: String) {
        userIds[user.login] = ringId
    }
}

val ringDataStore = RingDataStore()

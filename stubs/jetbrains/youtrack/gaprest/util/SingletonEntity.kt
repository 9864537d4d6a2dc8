// Stand-in for the host's gap REST framework (jetbrains.youtrack.gaprest.util): an entity that exists once
// (served without an id).
package jetbrains.youtrack.gaprest.util

import jetbrains.gap.resource.Entity

abstract class SingletonEntity : Entity() {
    override val id: String get() = javaClass.simpleName
}

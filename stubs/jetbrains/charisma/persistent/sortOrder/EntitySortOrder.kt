// Stand-in for the host's REST entity that reorders the elements of a collection
// (jetbrains.charisma.persistent.sortOrder); subclasses say which element moves after which.
package jetbrains.charisma.persistent.sortOrder

import jetbrains.gap.resource.Entity

abstract class EntitySortOrder<T> : Entity()

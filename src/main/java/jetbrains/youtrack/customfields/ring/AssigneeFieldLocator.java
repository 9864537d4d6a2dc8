/*
 * Declares one lookup that maps a project entity to another entity.
 */
package jetbrains.youtrack.customfields.ring;

import jetbrains.exodus.entitystore.Entity;

public interface AssigneeFieldLocator {

    Entity getAssigneeFieldBundle(Entity project);
}

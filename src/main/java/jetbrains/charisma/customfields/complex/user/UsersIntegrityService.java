/*
 * Declares the service that rebuilds a users bundle's aggregated membership.
 */
package jetbrains.charisma.customfields.complex.user;

import jetbrains.exodus.entitystore.Entity;

public interface UsersIntegrityService {

  void denormalizeUsers(Entity bundle);
}

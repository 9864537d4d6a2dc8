/*
 * Keeps UsersBundle entities in step with user group changes by rewriting each bundle's to-many
 * "groups" link. Every method starts from the same query, all UsersBundle entities whose "groups"
 * link contains the given group, and then rewires that set, prunes it or only tests whether it is
 * empty.
 */
package jetbrains.charisma.customfields.complex.user;

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics;

import jetbrains.charisma.persistence.security.UserGroupMergeHandler;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.LinkEqual;
import jetbrains.mps.internal.collections.runtime.IVisitor;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;

public class BundleUserGroupMergeHandler implements UserGroupMergeHandler {
  public BundleUserGroupMergeHandler() {
  }

  public void groupMerged(final Entity from, final Entity to) {
    Sequence.fromIterable(((Iterable<Entity>) QueryOperations.query(null, "UsersBundle", new LinkEqual("groups", from)))).visitAll(new IVisitor<Entity>() {
      public void visit(Entity it) {
        // The old group is unlinked before the surviving group is linked, so each bundle that
        // referenced the merged group ends up pointing at the target instead.
        DirectedAssociationSemantics.removeToMany(it, "groups", from);
        DirectedAssociationSemantics.createToMany(it, "groups", to);
      }
    });
  }

  public void groupDeleted(final Entity deleted, Entity successor) {
    Sequence.fromIterable(((Iterable<Entity>) QueryOperations.query(null, "UsersBundle", new LinkEqual("groups", deleted)))).visitAll(new IVisitor<Entity>() {
      public void visit(Entity it) {
        // Only the link to the deleted group is dropped and the successor is not added, so a
        // bundle whose only group this was is left with no groups.
        DirectedAssociationSemantics.removeToMany(it, "groups", deleted);
      }
    });
  }

  public boolean hasUsages(final Entity group) {
    // True as soon as at least one bundle still lists the group.
    return !(QueryOperations.isEmpty(QueryOperations.query(null, "UsersBundle", new LinkEqual("groups", group))));
  }
}

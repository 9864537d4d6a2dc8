/*
 * Supplies the user choices for a custom field backed by a users bundle, reading the bundle
 * through the field's bundle link. It also decides whether those values may be loaded eagerly,
 * which depends on how large the bundle's user set is.
 */
package jetbrains.charisma.customfields.complex.user;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;

import jetbrains.charisma.persistence.customfields.BundleImpl;
import jetbrains.charisma.persistence.user.UserImpl;
import jetbrains.charisma.plugins.ComplexCustomFieldWrapper;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public abstract class UserFieldWrapper<T> extends ComplexCustomFieldWrapper<Entity, T> {


  public UserFieldWrapper(Entity issue, Entity field, CustomFieldType type) {
    super(issue, field, type);
  }


  /**
   * These are the bundle's users with banned users filtered out, the same set
   * getSortedUsers(false) yields, but unsorted.
   */
  public Iterable<Entity> getPossibleValues() {
    return UserImpl.filterBanned(((UsersBundleImpl) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(field, "bundle"), "UsersBundle")).getUsers(AssociationSemantics.getToOne(field, "bundle")), false);
  }

  @Override
  public boolean eagerLoadValues() {
    // Eager loading needs both the parent's consent and a bundle small enough not to require lazy
    // loading for drafts.
    return super.eagerLoadValues() && canBeLocal();
  }

  public boolean canBeLocal() {
    return !((BundleImpl) DnqUtils.getPersistentClassInstance(((UserProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(field, "UserProjectCustomField")).getBundle(field), "Bundle")).isLazyLoadElementsForDraft(((UserProjectCustomFieldImpl)
      DnqUtils
        .getPersistentClassInstance(field, "UserProjectCustomField")).getBundle(field));
  }

}

package jetbrains.charisma.persistence.customfields;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl;

import java.lang.reflect.InvocationTargetException;

import jetbrains.charisma.customfields.persistence.XdProjectCustomField;
import jetbrains.charisma.persistence.user.CurrentUserProvider;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.And;
import jetbrains.exodus.query.LinkEqual;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.youtrack.core.persistent.user.XdUser;
import jetbrains.youtrack.core.security.Operation;
import jetbrains.youtrack.core.security.Permission;
import kotlinx.dnq.EntitiesKt;

/**
 * Legacy persistent class of "Bundle", a named set of values that project fields take their values from. The
 * defaults here work on the values of field bundles (link "children"); the users bundle overrides them.
 *
 * @param <T> the type of the values
 */
public class BundleImpl<T extends Entity> extends BasePersistentClassImpl {
  /** Bundles with more values than this load them lazily in issue drafts. */
  private static final long EAGER_LOAD_LIMIT = 239;

  protected Entity _constructor(String name, String entityType) {
    Entity entity = _constructor(entityType);
    PrimitiveAssociationSemantics.set(entity, "name", name, String.class);
    return entity;
  }

  /** A new bundle of the same kind with the name. */
  public Entity createCopy(String name, Entity bundle) {
    return _constructor(name, bundle.getType());
  }

  public Entity findElementByName(String name, Entity bundle) {
    return QueryOperations.getFirst(QueryOperations.query(AssociationSemantics.getToMany(bundle, "children"), "Field", new PropertyEqual("name", name)));
  }

  /** The project fields that take their values from the bundle. */
  public Iterable<Entity> getUsagesInProjectFields(Entity bundle) {
    return QueryOperations.query(null, "ProjectCustomField", new LinkEqual("bundle", bundle));
  }

  public long getElementsCount(Entity bundle) {
    return AssociationSemantics.getToManySize(bundle, "children");
  }

  /** The fields of the project that use the bundle use the copy from now on. */
  public void replaceWithCopy(Entity project, Entity copy, Entity bundle) {
    for (Entity field : QueryOperations.query(null, "ProjectCustomField", new And(new LinkEqual("project", project), new LinkEqual("bundle", bundle)))) {
      DirectedAssociationSemantics.setToOne(field, "bundle", copy);
    }
  }

  public boolean isLazyLoadElementsForDraft(Entity bundle) {
    return getElementsCount(bundle) > EAGER_LOAD_LIMIT;
  }

  /** The current user may see the bundle: an administrator, a project manager, or a user who may see a field using it. */
  public boolean isReadAccessible(Entity bundle) {
    Entity user = ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get();
    if (user == null) {
      return false;
    }
    XdUser xdUser = EntitiesKt.toXd(user);
    if (xdUser.hasPermission(Permission.ADMIN_READ_APP) || xdUser.hasPermission(Permission.UPDATE_PROJECT)) {
      return true;
    }
    for (Entity field : getUsagesInProjectFields(bundle)) {
      XdProjectCustomField xdField = EntitiesKt.toXd(field);
      if (xdField.isAccessible(Operation.READ, xdUser)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gives the callback the value to set: the given element, else the bundle's value named valueName. A new name
   * opens the dialog (template, the field type's dialog) filled in with the name; saving it makes the value and
   * gives it to the callback. Without a dialog no value is made.
   */
  public void showElementDialog(Object template, Entity element, String valueName, _FunctionTypes._void_P1_E0<Entity> callback, Entity bundle) {
    Entity value = element != null ? element : findElementByName(valueName, bundle);
    if (value != null) {
      callback.invoke(value);
    } else if (template != null) {
      try {
        template.getClass().getMethod("showDlg", Entity.class, Entity.class, String.class, _FunctionTypes._void_P1_E0.class).invoke(template, null, bundle, valueName, callback);
      } catch (InvocationTargetException e) {
        throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}

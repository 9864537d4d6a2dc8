/*
 * Persistent behaviour for user bundles, whose members come from linked groups and individuals and
 * are stored flattened in aggregatedUsers, or taken as every user when containsAllUsersGroup is
 * set. Whenever the groups or individuals links have pending changes, the aggregated set is
 * rebuilt through the integrity service, both before flush and on read in getUsers. The instance
 * registered by run() under "UsersBundle" is what the static constructors and most methods look
 * up, so run() must precede them.
 */
package jetbrains.charisma.customfields.complex.user;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import jetbrains.charisma.persistence.customfields.BundleImpl;
import jetbrains.charisma.persistence.user.CurrentUserProvider;
import jetbrains.charisma.persistence.user.UserImpl;
import jetbrains.exodus.database.TransientEntity;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.And;
import jetbrains.exodus.query.LinkEqual;
import jetbrains.exodus.query.Or;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.exodus.query.SortByProperty;
import jetbrains.mps.internal.collections.runtime.ISelector;
import jetbrains.mps.internal.collections.runtime.IVisitor;
import jetbrains.mps.internal.collections.runtime.MapSequence;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class UsersBundleImpl extends BundleImpl<Entity> {
  private static String __ENTITY_TYPE__ = "UsersBundle";
  public static final String BUNDLE_PARAMETER_NAME = "userBundle";

  /**
   * Each label is produced by a Callable on every request, so it follows the localizer rather than
   * being fixed at class load.
   */
  private static Map<String, Callable<String>> __PROPERTY_DISPLAY_NAMES__ = MapSequence.fromMap(new HashMap<String, Callable<String>>());

  static {
    MapSequence.fromMap(__PROPERTY_DISPLAY_NAMES__).put("name", new Callable<String>() {
      public String call() throws Exception {
        return ((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("Bundle.name_property", new Object[0]);
      }
    });
  }

  public UsersBundleImpl() {
    super();
  }


  /**
   * Registers this object as the persistent class for "UsersBundle"; constructor() and
   * getPersistentClassInstance lookups depend on it.
   */
  public void run() {
    DnqUtils.setPersistentClassInstance("UsersBundle", this);
  }

  @Override
  protected Entity _constructor(String name, String _entityType_) {
    Entity entity = super._constructor(name, _entityType_);
    return entity;
  }

  @Override
  protected Entity _constructor(String _entityType_) {
    Entity entity = super._constructor(_entityType_);
    return entity;
  }

  public Map<String, Callable<String>> getPropertyDisplayNames() {
    return __PROPERTY_DISPLAY_NAMES__;
  }


  @Override
  public void executeBeforeFlushTrigger(Entity entity) {
    super.executeBeforeFlushTrigger(entity);
    // Rebuilds aggregatedUsers before flush only when groups or individuals changed in this
    // transaction, so stored membership matches the links.
    if (((UsersBundleImpl) DnqUtils.getPersistentClassInstance(entity, "UsersBundle")).isDenormalizationNeeded(entity)) {
      ((UsersIntegrityService) ServiceLocator.getBean("bundleFieldIntegrityService")).denormalizeUsers(entity);
    }
  }


  @Override
  public Entity createCopy(String name, final Entity entity) {
    final Entity bundleCopy = constructor(name);
    // The two link sets are compared in both directions; only if they differ is the copy's set
    // cleared and refilled from the source.
    if ((!(QueryOperations.isEmpty(Sequence.fromIterable(AssociationSemantics.getToMany(entity, "groups")).disjunction(Sequence.fromIterable(AssociationSemantics.getToMany(bundleCopy, "groups"))))) ||
      !(QueryOperations.isEmpty(Sequence.fromIterable(AssociationSemantics.getToMany(bundleCopy, "groups")).disjunction(Sequence.fromIterable(AssociationSemantics.getToMany(entity, "groups"))))))) {
      DirectedAssociationSemantics.clearToMany(bundleCopy, "groups");
      Sequence.fromIterable(AssociationSemantics.getToMany(entity, "groups")).visitAll(new IVisitor<Entity>() {
        public void visit(Entity __addallit__) {
          DirectedAssociationSemantics.createToMany(bundleCopy, "groups", __addallit__);
        }
      });
    }
    if ((!(QueryOperations.isEmpty(Sequence.fromIterable(AssociationSemantics.getToMany(entity, "individuals")).disjunction(Sequence.fromIterable(AssociationSemantics.getToMany(bundleCopy, "individuals"))))) ||
      !(QueryOperations.isEmpty(Sequence.fromIterable(AssociationSemantics.getToMany(bundleCopy, "individuals")).disjunction(Sequence.fromIterable(AssociationSemantics.getToMany(entity, "individuals"))))))) {
      DirectedAssociationSemantics.clearToMany(bundleCopy, "individuals");
      Sequence.fromIterable(AssociationSemantics.getToMany(entity, "individuals")).visitAll(new IVisitor<Entity>() {
        public void visit(Entity __addallit__) {
          DirectedAssociationSemantics.createToMany(bundleCopy, "individuals", __addallit__);
        }
      });
    }
    return bundleCopy;
  }


  public Iterable<Entity> getUsers(Entity entity) {
    // Refreshes aggregatedUsers first so a read in the same transaction sees pending group or
    // individual edits.
    if (((UsersBundleImpl) DnqUtils.getPersistentClassInstance(entity, "UsersBundle")).isDenormalizationNeeded(entity)) {
      ((UsersIntegrityService) ServiceLocator.getBean("bundleFieldIntegrityService")).denormalizeUsers(entity);
    }
    return ((Boolean) PrimitiveAssociationSemantics.get(entity, "containsAllUsersGroup", Boolean.class, null)) ? UserImpl.all() : AssociationSemantics.getToMany(entity, "aggregatedUsers");
  }


  public Iterable<Entity> sortValues(Iterable<Entity> values, Entity entity) {
    // The current user is placed first when the bundle covers all users or the list contains them;
    // note that in the all-users case this happens even if that user was filtered out of values.
    if ((((Boolean) PrimitiveAssociationSemantics.get(entity, "containsAllUsersGroup", Boolean.class, null)) || QueryOperations.contains(values, ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get()))) {
      Iterable<Entity> currentUser = QueryOperations.singleton(((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get());
      // The rest are the values minus the current user, sorted by fullName, giving e.g. [me,
      // Adams, Brown].
      return QueryOperations.concat(currentUser, QueryOperations.query(QueryOperations.exclude(values, currentUser), "User", new SortByProperty(null, "fullName", true)));
    } else {
      return QueryOperations.query(values, "User", new SortByProperty(null, "fullName", true));
    }
  }


  public Iterable<Entity> getSortedUsers(boolean includeBanned, Entity entity) {
    // Banned users are kept unless includeBanned is false, and filtering happens before sorting.
    Iterable<Entity> users = ((UsersBundleImpl) DnqUtils.getPersistentClassInstance(entity, "UsersBundle")).getUsers(entity);
    if (!(includeBanned)) {
      users = UserImpl.filterBanned(users, false);
    }
    return ((UsersBundleImpl) DnqUtils.getPersistentClassInstance(entity, "UsersBundle")).sortValues(users, entity);
  }


  public boolean isEmpty(Entity entity) {
    // Only the source links are checked, so a bundle flagged containsAllUsersGroup with no groups
    // or individuals still counts as empty.
    return QueryOperations.isEmpty(AssociationSemantics.getToMany(entity, "groups")) && QueryOperations.isEmpty(AssociationSemantics.getToMany(entity, "individuals"));
  }


  @Override
  public long getElementsCount(Entity entity) {
    // Unlike getUsers, this performs no denormalization, so a count taken before flush reflects
    // the stored aggregatedUsers.
    return (((Boolean) PrimitiveAssociationSemantics.get(entity, "containsAllUsersGroup", Boolean.class, null)) ? QueryOperations.getSize(UserImpl.all()) : (long) AssociationSemantics.getToManySize(entity, "aggregatedUsers"));
  }


  @Override
  public Entity findElementByName(String name, Entity entity) {
    // Matches on login, not a display name, over the full unfiltered users including banned ones.
    return QueryOperations.getFirst(QueryOperations.query(((UsersBundleImpl) DnqUtils.getPersistentClassInstance(entity, "UsersBundle")).getUsers(entity), "User", new PropertyEqual("login", name)));
  }


  public Iterable<String> getValuePresentations(Entity entity) {
    return Sequence.fromIterable(((UsersBundleImpl) DnqUtils.getPersistentClassInstance(entity, "UsersBundle")).getUsers(entity)).select(new ISelector<Entity, String>() {
      public String select(Entity it) {
        // Users without a login show as "<no user>", and distinct() collapses repeated logins into
        // one entry.
        return (String) PrimitiveAssociationSemantics.get(it, "login", String.class, "<no user>");
      }
    }).distinct();
  }


  public Entity findUserByLogin(String login, Entity entity) {
    // With the all-users flag the lookup goes to the global user search; otherwise it searches
    // aggregatedUsers without first refreshing it.
    if ((Boolean) PrimitiveAssociationSemantics.get(entity, "containsAllUsersGroup", Boolean.class, null)) {
      return UserImpl.findUser(login);
    } else {
      return QueryOperations.getFirst(QueryOperations.query(AssociationSemantics.getToMany(entity, "aggregatedUsers"), "User", new PropertyEqual("login", login)));
    }
  }


  @Override
  public void replaceWithCopy(final Entity project, final Entity bundleCopy, Entity entity) {
    // Only fields of the given project that point at this bundle are repointed; other projects
    // keep the original bundle.
    Sequence.fromIterable(QueryOperations.query(null, "UserProjectCustomField", new And(new LinkEqual("project", project), new LinkEqual("bundle", entity)))).visitAll(new IVisitor<Entity>() {
      public void visit(Entity it) {
        DirectedAssociationSemantics.setToOne(it, "bundle", DnqUtils.cast(bundleCopy, "UsersBundle"));
      }
    });
  }

  public String getEditor(Entity entity) {
    return "UserBundleContent";
  }


  @Override
  public Iterable<Entity> getUsagesInProjectFields(Entity entity) {
    // Searches across all projects, unlike replaceWithCopy, which limits itself to one project.
    return QueryOperations.query(null, "UserProjectCustomField", new LinkEqual("bundle", entity));
  }

  public String getBundleParameterName(Entity entity) {
    return UsersBundleImpl.BUNDLE_PARAMETER_NAME;
  }


  @Override
  public boolean isLazyLoadElementsForDraft(Entity entity) {
    // roughCount gives an estimate, so the threshold test is approximate: an estimate of 240
    // yields true, 239 yields false.
    long rawCount = QueryOperations.roughCount(((UsersBundleImpl) DnqUtils.getPersistentClassInstance(entity, "UsersBundle")).getUsers(entity));
    return rawCount > 239;
  }

  private boolean isDenormalizationNeeded(Entity entity) {
    // hasChanges needs a TransientEntity, so the cast assumes the bundle is being read inside a
    // transient session.
    return EntityOperations.hasChanges((TransientEntity) entity, "groups") || EntityOperations.hasChanges((TransientEntity) entity, "individuals");
  }

  public static Entity constructor(String name) {
    // Delegates to the registered instance so overrides of _constructor apply even when called
    // statically.
    return ((UsersBundleImpl) DnqUtils.getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(name, __ENTITY_TYPE__);
  }

  public static Entity constructor() {
    return ((UsersBundleImpl) DnqUtils.getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(__ENTITY_TYPE__);
  }

  public static Iterable<Entity> getProjectCustomFieldsUsingValue(Entity user) {
    // Starts from a typed empty set so the union keeps the UserProjectCustomField type even when
    // no bundle matches.
    Iterable<Entity> result = QueryOperations.empty("UserProjectCustomField");
    // A bundle matches if it holds every user or lists this user in aggregatedUsers; with two
    // matching bundles the result is the union of both bundles' fields.
    for (Entity bundle : QueryOperations.query(null, "UsersBundle", new Or(new PropertyEqual("containsAllUsersGroup", true), new LinkEqual("aggregatedUsers", user)))) {
      result = QueryOperations.union(result, QueryOperations.query(null, "UserProjectCustomField", new LinkEqual("bundle", bundle)));
    }
    return result;
  }

}

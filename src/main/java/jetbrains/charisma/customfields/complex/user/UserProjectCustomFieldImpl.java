/*
 * Implements a project custom field whose values are users taken from a users bundle attached to
 * the field. A before-flush trigger requires a bundle and checks that every default user belongs
 * to it. String input is resolved to users by login within that bundle. Default users are kept in
 * an ordered association whose order counter grows in steps of 256. Moving an issue to another
 * project keeps only users the target field's bundle accepts, and moving the field to another
 * bundle trims its defaults and then rewrites every issue of the project in batches. Logic is
 * reached through the instance registered by run() and looked up with
 * DnqUtils.getPersistentClassInstance.
 */
package jetbrains.charisma.customfields.complex.user;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jetbrains.charisma.event.EventMarker;
import jetbrains.charisma.persistence.customfields.AbstractCustomFieldPrototypeImpl;
import jetbrains.charisma.persistence.customfields.CustomFieldPrototypeImpl;
import jetbrains.charisma.persistence.customfields.ProjectCustomFieldImpl;
import jetbrains.charisma.persistence.security.UserGroupImpl;
import jetbrains.charisma.persistence.user.UserImpl;
import jetbrains.charisma.persistent.IssueImpl;
import jetbrains.exodus.database.TransientEntity;
import jetbrains.exodus.database.exceptions.ConstraintsValidationException;
import jetbrains.exodus.database.exceptions.UserConstraintValidationException;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.query.LinkEqual;
import jetbrains.exodus.query.LinksEqualDecorator;
import jetbrains.exodus.query.PropertyEqual;
import jetbrains.exodus.query.SortByProperty;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.ISelector;
import jetbrains.mps.internal.collections.runtime.ITranslator2;
import jetbrains.mps.internal.collections.runtime.IVisitor;
import jetbrains.mps.internal.collections.runtime.IterableUtils;
import jetbrains.mps.internal.collections.runtime.MapSequence;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import jetbrains.youtrack.api.application.RuleEngine;

import org.jetbrains.annotations.Nullable;

/**
 * Holds no instance state: every method receives the field entity it works on, and the only shared
 * values are the two string constants.
 */
public class UserProjectCustomFieldImpl extends ProjectCustomFieldImpl {
    /**
     * Key of the single entry in the additional-parameters map; its value is a bundle name, read
     * by setAdditionalParameters and written by getAdditionalParameters.
     */
    private static final String BUNDLE_PARAM = "bundle";

    @Override
    public void executeBeforeFlushTrigger(final Entity _changedEntity) {
        super.executeBeforeFlushTrigger(_changedEntity);
        // A field without a bundle fails the flush on every flush, whatever else changed; the
        // message names the field through its prototype's name.
        if (EntityOperations.equals(AssociationSemantics.getToOne(_changedEntity, "bundle"), null)) {
            // A removed entity gets an exception with no entity attached, while a live one is
            // attached as a TransientEntity; the same two-way construction recurs for every
            // validation error in this class.
            throw EntityOperations.isRemoved(_changedEntity) ? new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("UserProjectCustomField.No_bundle_for_project_field_{0}", new Object[]{PrimitiveAssociationSemantics.get(AssociationSemantics.getToOne(_changedEntity, "prototype"), "name", String.class, null)}))) : new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("UserProjectCustomField.No_bundle_for_project_field_{0}", new Object[]{PrimitiveAssociationSemantics.get(AssociationSemantics.getToOne(_changedEntity, "prototype"), "name", String.class, null)}), (jetbrains.exodus.database.TransientEntity) _changedEntity));
        }
        // The membership check runs only when the bundle link changed or users were added to
        // defaultUsers, because removing defaults alone cannot bring in a user outside the bundle.
        if (EntityOperations.hasChanges((jetbrains.exodus.database.TransientEntity) _changedEntity, "bundle") || !QueryOperations.isEmpty(AssociationSemantics.getAddedLinks((jetbrains.exodus.database.TransientEntity) _changedEntity, "defaultUsers"))) {
            Iterable<Entity> wrongValues;
            // For a persisted bundle, UsersBundleImpl.getUsers supplies the member set, and the
            // defaults left after excluding those members are the offenders.
            if (!(EntityOperations.isNew(AssociationSemantics.getToOne(_changedEntity, "bundle")))) {
                wrongValues = QueryOperations.exclude(AssociationSemantics.getToMany(_changedEntity, "defaultUsers"), ((UsersBundleImpl) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(_changedEntity, "bundle"), "UsersBundle")).getUsers(AssociationSemantics.getToOne(_changedEntity, "bundle")));
            } else {
                // a new bundle is not yet queryable, so collect its users from individuals and groups directly
                wrongValues = QueryOperations.exclude(AssociationSemantics.getToMany(_changedEntity, "defaultUsers"), QueryOperations.concat(AssociationSemantics.getToMany(AssociationSemantics.getToOne(_changedEntity, "bundle"), "individuals"), Sequence.fromIterable(AssociationSemantics.getToMany(AssociationSemantics.getToOne(_changedEntity, "bundle"), "groups")).translate(new ITranslator2<Entity, Entity>() {
                    public Iterable<Entity> translate(Entity it) {
                        return ((UserGroupImpl) (Object) DnqUtils.getPersistentClassInstance(it, "UserGroup")).getUsers(it);
                    }
                })));
            }
            // Example: defaults {ann, bob} and bundle members {ann} give wrongValues {bob}, so the
            // message lists "bob"; a user with no login is shown as "<no user>".
            if (!QueryOperations.isEmpty(wrongValues)) {
                String values = IterableUtils.join(Sequence.fromIterable(wrongValues).select(new ISelector<Entity, String>() {
                    public String select(Entity it) {
                        return (String) PrimitiveAssociationSemantics.get(it, "login", String.class, "<no user>");
                    }
                }), ", ");
                throw EntityOperations.isRemoved(_changedEntity) ? new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("UserProjectCustomField.Wrong_default_values_for_field_{0}_Bundle_{1}_doesn_t_contain_users_{2}", new Object[]{PrimitiveAssociationSemantics.get(AssociationSemantics.getToOne(_changedEntity, "prototype"), "name", String.class, null), PrimitiveAssociationSemantics.get(AssociationSemantics.getToOne(_changedEntity, "bundle"), "name", String.class, null), values}))) : new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("UserProjectCustomField.Wrong_default_values_for_field_{0}_Bundle_{1}_doesn_t_contain_users_{2}", new Object[]{PrimitiveAssociationSemantics.get(AssociationSemantics.getToOne(_changedEntity, "prototype"), "name", String.class, null), PrimitiveAssociationSemantics.get(AssociationSemantics.getToOne(_changedEntity, "bundle"), "name", String.class, null), values}), (jetbrains.exodus.database.TransientEntity) _changedEntity));
            }
        }
        // Any exception thrown above aborts the flush before the default-values processing runs.
        processDefaultValuesChange(_changedEntity);
    }

    @Override
    public Object addValue(final String text, Entity customField) {
        Object existing = super.addValue(text, customField);
        if (existing != null) {
            return DnqUtils.cast(existing, "User");
        }
        Entity user = UserImpl.findUser(text);
        DirectedAssociationSemantics.createToMany(AssociationSemantics.getToOne(customField, "bundle"), "individuals", user);
        return user;
    }

    /**
     * Empties defaultUsers and resets the field's order counter to 0, so the next default added is
     * numbered 256; setDefaultValues starts with the same two steps.
     */
    protected void clearDefaults(final Entity customField) {
        final _FunctionTypes._return_P0_E0<Comparable<?>> body = new _FunctionTypes._return_P0_E0<Comparable<?>>() {
            public Comparable<?> invoke() {
                DirectedAssociationSemantics.clearToMany(customField, "defaultUsers");
                return PrimitiveAssociationSemantics.set(customField, "_int_association_order_UserProjectCustomField_defaultUsers", Integer.valueOf(0), Integer.class);
            }
        };
        body.invoke();
    }

    @Override
    public Object createValueFromString(String text, Entity customField) {
        Entity user = ((UsersBundleImpl) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(customField, "bundle"), "UsersBundle")).findUserByLogin(text, AssociationSemantics.getToOne(customField, "bundle"));
        if (EntityOperations.equals(user, null)) {
            if (((String) PrimitiveAssociationSemantics.get(customField, "nullValueText", String.class, null)).equalsIgnoreCase(text)) {
                return null;
            }
            throw EntityOperations.isRemoved(customField) ? new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("UserProjectCustomField.Can_t_create_value_from_string_{0}_for_field_{1}", new Object[]{text, PrimitiveAssociationSemantics.get(AssociationSemantics.getToOne(customField, "prototype"), "name", String.class, null)}))) : new ConstraintsValidationException(new UserConstraintValidationException(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("UserProjectCustomField.Can_t_create_value_from_string_{0}_for_field_{1}", new Object[]{text, PrimitiveAssociationSemantics.get(AssociationSemantics.getToOne(customField, "prototype"), "name", String.class, null)}), (jetbrains.exodus.database.TransientEntity) customField));
        }
        return user;
    }

    @Nullable
    public Object createValueFromStringSafe(String value, Entity customField) {
        return ((UsersBundleImpl) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(customField, "bundle"), "UsersBundle")).findUserByLogin(value, AssociationSemantics.getToOne(customField, "bundle"));
    }

    @Override
    public boolean canCreateValueFromString(String text, Entity customField) {
        return super.canCreateValueFromString(text, customField) || !EntityOperations.equals(((UsersBundleImpl) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(customField, "bundle"), "UsersBundle")).findUserByLogin(text, AssociationSemantics.getToOne(customField, "bundle")), null);
    }

    /**
     * Returns the current defaultUsers widened to Object so they can be passed straight to
     * setValues; unlike moveToBundleSync and clone, it applies no sort by the stored element
     * order.
     */
    public Iterable<Object> getDefaultValues(Entity customField) {
        return Sequence.fromIterable(AssociationSemantics.getToMany(customField, "defaultUsers")).<Object>select(new ISelector<Entity, Object>() {
            public Object select(Entity it) {
                return it;
            }
        });
    }

    /**
     * Replaces the defaults with the given users, in iteration order. Example: for three users the
     * counter goes from 0 to 256, 512 and 768, and the users receive those numbers as their
     * element order.
     */
    public void setDefaultValues(Iterable<Entity> values, final Entity customFieldInstance) {
        final _FunctionTypes._return_P0_E0<Comparable<?>> body = new _FunctionTypes._return_P0_E0<Comparable<?>>() {
            public Comparable<?> invoke() {
                DirectedAssociationSemantics.clearToMany(customFieldInstance, "defaultUsers");
                return PrimitiveAssociationSemantics.set(customFieldInstance, "_int_association_order_UserProjectCustomField_defaultUsers", Integer.valueOf(0), Integer.class);
            }
        };
        body.invoke();
        Sequence.fromIterable(values).visitAll(new IVisitor<Entity>() {
            public void visit(final Entity element) {
                // each added user gets the next order position, in steps of 256
                final _FunctionTypes._return_P0_E0<Comparable<?>> body = new _FunctionTypes._return_P0_E0<Comparable<?>>() {
                    public Comparable<?> invoke() {
                        DirectedAssociationSemantics.createToMany(customFieldInstance, "defaultUsers", element);
                        // The inner set stores the incremented counter on the field, and its
                        // returned value becomes the element's order; reading the counter as an
                        // int relies on it having been set, which the reset above does.
                        return PrimitiveAssociationSemantics.set(element, "_int_element_order_UserProjectCustomField_defaultUsers", PrimitiveAssociationSemantics.set(customFieldInstance, "_int_association_order_UserProjectCustomField_defaultUsers", Integer.valueOf(((Integer) PrimitiveAssociationSemantics.get(customFieldInstance, "_int_association_order_UserProjectCustomField_defaultUsers", Integer.class, null)).intValue() + 256), Integer.class), Integer.class);
                    }
                };
                body.invoke();
            }
        });
    }

    /**
     * Builds a comma-separated text of the issue's values, which are read through the prototype's
     * getValues. Example: users (fullName "Ann Lee", login "ann") and (no fullName, login "bob")
     * give "Ann Lee (ann), bob".
     */
    public String getFullValuePresentation(Entity issue, Entity customField) {
        Iterable<Object> userList = ((AbstractCustomFieldPrototypeImpl) (Object) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(customField, "prototype"), "AbstractCustomFieldPrototype")).getValues(issue, AssociationSemantics.getToOne(customField, "prototype"));
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<Object> it = Sequence.fromIterable(userList).iterator();
        Entity u;
        while (it.hasNext()) {
            u = DnqUtils.cast(it.next(), "User");
            if (!(first)) {
                result.append(", ");
            }
            first = false;
            if (isEmpty_d1610d_a0d0d0k(((String) PrimitiveAssociationSemantics.get(u, "fullName", String.class, null)))) {
                result.append((String) PrimitiveAssociationSemantics.get(u, "login", String.class, "<no user>"));
            } else {
                result.append((String) PrimitiveAssociationSemantics.get(u, "fullName", String.class, null)).append(" (").append((String) PrimitiveAssociationSemantics.get(u, "login", String.class, "<no user>")).append(")");
            }
        }
        // first is still true only if the loop never ran, meaning the issue has no value, so the
        // field's nullValueText is shown instead of an empty string.
        if (first) {
            return (String) PrimitiveAssociationSemantics.get(customField, "nullValueText", String.class, null);
        }
        return result.toString();
    }

    @Override
    public Entity getBundle(Entity customField) {
        return AssociationSemantics.getToOne(customField, "bundle");
    }

    @Override
    protected boolean canMoveValue(Entity project, Entity customField) {
        if (!super.canMoveValue(project, customField)) {
            return false;
        }
        Entity thatField = DnqUtils.cast(QueryOperations.getFirst(QueryOperations.query(AssociationSemantics.getToMany(project, "fields"), "ProjectCustomField", new LinkEqual("prototype", AssociationSemantics.getToOne(customField, "prototype")))), "UserProjectCustomField");
        return !EntityOperations.equals(thatField, null) && EntityOperations.equals(AssociationSemantics.getToOne(customField, "bundle"), AssociationSemantics.getToOne(thatField, "bundle"));
    }

    /**
     * Does nothing when canMoveValue allows a plain move. Otherwise, if the target project has a
     * field with the same prototype, the issue keeps only those of its users that the new field's
     * bundle contains; with no such field, the issue's values are cleared through the old
     * prototype.
     */
    public void moveValue(final Entity issue, Entity project, final Entity customField) {
        if (!(((UserProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(customField, "UserProjectCustomField")).canMoveValue(project, customField))) {
            final Entity newField = DnqUtils.cast(QueryOperations.getFirst(QueryOperations.query(AssociationSemantics.getToMany(project, "fields"), "ProjectCustomField", new LinkEqual("prototype", AssociationSemantics.getToOne(customField, "prototype")))), "UserProjectCustomField");
            if (!EntityOperations.equals(newField, null)) {
                final Iterable<Entity> assignees = Sequence.fromIterable(((AbstractCustomFieldPrototypeImpl) (Object) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(customField, "prototype"), "AbstractCustomFieldPrototype")).getValues(issue, AssociationSemantics.getToOne(customField, "prototype"))).select(new ISelector<Object, Entity>() {
                    public Entity select(Object it) {
                        return DnqUtils.cast(it, "User");
                    }
                });
                // Example: assignees {ann, bob} and new bundle users {bob, carl} give
                // commonAssignees {bob}.
                final Iterable<Object> commonAssignees = Sequence.fromIterable(QueryOperations.intersect(((UsersBundleImpl) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(newField, "bundle"), "UsersBundle")).getUsers(AssociationSemantics.getToOne(newField, "bundle")), assignees)).select(new ISelector<Entity, Object>() {
                    public Object select(Entity it) {
                        return it;
                    }
                });
                // The emptiness rule is read from the source field; when it forbids empty values
                // and no user survives, the new field's defaults are used instead.
                if (!((Boolean) PrimitiveAssociationSemantics.get(customField, "canBeEmpty", Boolean.class, null)) && !(Sequence.fromIterable(commonAssignees).isNotEmpty())) {
                    ((CustomFieldPrototypeImpl) (Object) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(newField, "prototype"), "CustomFieldPrototype")).setValues(issue, ((UserProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(newField, "UserProjectCustomField")).getDefaultValues(newField), AssociationSemantics.getToOne(newField, "prototype"));
                } else {
                    ((CustomFieldPrototypeImpl) (Object) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(newField, "prototype"), "CustomFieldPrototype")).setValues(issue, Sequence.fromIterable(commonAssignees).toListSequence(), AssociationSemantics.getToOne(newField, "prototype"));
                }
            } else {
                ((CustomFieldPrototypeImpl) (Object) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(customField, "prototype"), "CustomFieldPrototype")).setValues(issue, Sequence.fromIterable(Collections.emptyList()), AssociationSemantics.getToOne(customField, "prototype"));
            }
        }
    }

    /**
     * Relinks the field and trims its defaults before rewriting the issues, so that
     * updateIssueDefaultsSync already sees the new bundle and defaults.
     */
    public void moveToBundle(final Entity bundle, Entity thisCustomField) {
        ((UserProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(thisCustomField, "UserProjectCustomField")).moveToBundleSync(bundle, thisCustomField);
        ((UserProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(thisCustomField, "UserProjectCustomField")).updateIssueDefaultsSync(thisCustomField);
    }

    /**
     * The current defaults, sorted by their stored order, are intersected with the new bundle's
     * users and passed to setDefaultValues, which renumbers the survivors from 256 up.
     */
    public void moveToBundleSync(Entity bundle, Entity thisCustomField) {
        DirectedAssociationSemantics.setToOne(thisCustomField, "bundle", bundle);
        setDefaultValues(QueryOperations.intersect(QueryOperations.query(AssociationSemantics.getToMany(thisCustomField, "defaultUsers"), "User", new SortByProperty(null, "_int_element_order_UserProjectCustomField_defaultUsers", true)), ((UsersBundleImpl) DnqUtils.getPersistentClassInstance(bundle, "UsersBundle")).getUsers(bundle)), thisCustomField);
    }

    /**
     * Registers this thread with the rule engine's ignore list, adds the system-apply event marker
     * and sets IssueImpl's duplicate-processing and update flags to false around the rewrite.
     */
    public void updateIssueDefaultsSync(final Entity customFieldInstance) {
        try {
            ((RuleEngine) ServiceLocator.getBean("ruleEngine")).addIgnoreThread();
            ((EventMarker) ServiceLocator.getBean("systemApplyEventMarker")).add();
            IssueImpl.setDuplicatesProcessingEnabled(false);
            IssueImpl.setUpdateEnabled(false);

            ((UserProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(customFieldInstance, "UserProjectCustomField")).updateIssueDefaultsRaw(customFieldInstance);
        } finally {
            // The finally block undoes each of those steps in reverse order, even when the rewrite
            // throws.
            IssueImpl.setUpdateEnabled(true);
            IssueImpl.setDuplicatesProcessingEnabled(true);
            ((EventMarker) ServiceLocator.getBean("systemApplyEventMarker")).remove();
            ((RuleEngine) ServiceLocator.getBean("ruleEngine")).removeIgnoreThread();
        }
    }

    /**
     * Re-sets this field's values on every issue of the field's project and fills the field's
     * defaults into empty issues whose field cannot be empty.
     */
    public void updateIssueDefaultsRaw(final Entity customField) {
        // A project with no issues needs no flush and no rewrite.
        if (QueryOperations.isEmpty(AssociationSemantics.getToMany(AssociationSemantics.getToOne(customField, "project"), "issues"))) {
            return;
        }
        // The flush makes the pending changes to the field part of the store before the issue
        // queries run.
        DnqUtils.getCurrentTransientSession().flush();
        boolean goon = true;
        int processed = 0;
        // walk the project's issues in batches of 100, flushing after each batch
        while (goon) {
            goon = false;
            // The take size (processed + 100) - processed is always 100. Example: 250 issues give
            // batches of 100, 100 and 50, then an empty batch that ends the loop, with a flush
            // after each of the four queries.
            Iterable<Entity> unprocessed = Sequence.fromIterable(QueryOperations.take(QueryOperations.skip(AssociationSemantics.getToMany(AssociationSemantics.getToOne(customField, "project"), "issues"), processed), (processed + 100) - processed)).toListSequence();
            for (Entity issue : unprocessed) {
                Iterable<Object> newValues = Sequence.fromIterable(((AbstractCustomFieldPrototypeImpl) (Object) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(customField, "prototype"), "AbstractCustomFieldPrototype")).getValues(issue, AssociationSemantics.getToOne(customField, "prototype"))).toListSequence();
                if (!((Boolean) PrimitiveAssociationSemantics.get(customField, "canBeEmpty", Boolean.class, null)) && !(Sequence.fromIterable(newValues).isNotEmpty())) {
                    ((CustomFieldPrototypeImpl) (Object) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(customField, "prototype"), "CustomFieldPrototype")).setValues(issue, getDefaultValues(customField), AssociationSemantics.getToOne(customField, "prototype"));
                } else {
                    ((CustomFieldPrototypeImpl) (Object) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(customField, "prototype"), "CustomFieldPrototype")).setValues(issue, newValues, AssociationSemantics.getToOne(customField, "prototype"));
                }
                // goon is set only when the batch held at least one issue, so the first empty
                // batch stops the loop.
                goon = true;
                processed++;
            }
            DnqUtils.getCurrentTransientSession().flush();
        }
    }

    @Override
    public void setAdditionalParameters(Map<String, String> params, Entity customField) {
        final String bundleName = MapSequence.fromMap(params).get(BUNDLE_PARAM);
        if (bundleName != null) {
            Entity bundle = QueryOperations.getFirst(QueryOperations.query(null, "UsersBundle", new PropertyEqual("name", bundleName)));
            if (EntityOperations.equals(bundle, null)) {
                throw EntityOperations.isRemoved(customField) ? new ConstraintsValidationException(new UserConstraintValidationException("Can't find bundle with name [" + bundleName + "]")) : new ConstraintsValidationException(new UserConstraintValidationException("Can't find bundle with name [" + bundleName + "]", (jetbrains.exodus.database.TransientEntity) customField));
            }
            DirectedAssociationSemantics.setToOne(customField, "bundle", bundle);
        } else {
            if (EntityOperations.equals(AssociationSemantics.getToOne(customField, "bundle"), null)) {
                throw EntityOperations.isRemoved(customField) ? new ConstraintsValidationException(new UserConstraintValidationException("Parameter [" + BUNDLE_PARAM + "] is required")) : new ConstraintsValidationException(new UserConstraintValidationException("Parameter [" + BUNDLE_PARAM + "] is required", (jetbrains.exodus.database.TransientEntity) customField));
            }
        }
    }

    @Override
    public Map<String, String> getAdditionalParameters(Entity customField) {
        // Returns a one-entry map from "bundle" to the current bundle's name, the same shape that
        // setAdditionalParameters reads.
        return MapSequence.fromMapAndKeysArray(new HashMap<String, String>(), new String[]{BUNDLE_PARAM}).withValues(new String[]{(String) PrimitiveAssociationSemantics.get(AssociationSemantics.getToOne(customField, "bundle"), "name", String.class, null)});
    }

    @Override
    public Entity clone(Entity prototype, Entity customField) {
        final Entity newField = DnqUtils.cast(super.clone(prototype, customField), "UserProjectCustomField");
        DirectedAssociationSemantics.setToOne(newField, "bundle", AssociationSemantics.getToOne(customField, "bundle"));
        Sequence.fromIterable(QueryOperations.query(AssociationSemantics.getToMany(customField, "defaultUsers"), "User", new SortByProperty(null, "_int_element_order_UserProjectCustomField_defaultUsers", true))).visitAll(new IVisitor<Entity>() {
            public void visit(final Entity element) {
                final _FunctionTypes._return_P0_E0<Comparable<?>> body = new _FunctionTypes._return_P0_E0<Comparable<?>>() {
                    public Comparable<?> invoke() {
                        DirectedAssociationSemantics.createToMany(newField, "defaultUsers", element);
                        return PrimitiveAssociationSemantics.set(element, "_int_element_order_UserProjectCustomField_defaultUsers", PrimitiveAssociationSemantics.set(newField, "_int_association_order_UserProjectCustomField_defaultUsers", Integer.valueOf(((Integer) PrimitiveAssociationSemantics.get(newField, "_int_association_order_UserProjectCustomField_defaultUsers", Integer.class, null)).intValue() + 256), Integer.class), Integer.class);
                    }
                };
                body.invoke();
            }
        });
        return newField;
    }

    @Override
    public boolean shouldSetDefaultValuesForDrafts(Entity thisCustomField) {
        // Drafts need default values when the field is new or its defaultUsers link changed in the
        // current session.
        return EntityOperations.isNew(thisCustomField) || EntityOperations.hasChanges((jetbrains.exodus.database.TransientEntity) thisCustomField, "defaultUsers");
    }

    public Iterable<Entity> getValues(Entity customField) {
        // The field's possible values are exactly the users of its bundle, as
        // UsersBundleImpl.getUsers computes them.
        return ((UsersBundleImpl) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(customField, "bundle"), "UsersBundle")).getUsers(AssociationSemantics.getToOne(customField, "bundle"));
    }

    public Entity createBundle(String name, Entity thisCustomField) {
        // Creates a new users bundle with the given name, makes it this field's bundle, and
        // returns it by reading the link back.
        DirectedAssociationSemantics.setToOne(thisCustomField, "bundle", UsersBundleImpl.constructor(name));
        return AssociationSemantics.getToOne(thisCustomField, "bundle");
    }

    /**
     * Entity type name under which run() registers the instance that constructor looks up.
     */
    private static String __ENTITY_TYPE__ = "UserProjectCustomField";

    @Override
    protected Entity _constructor(Entity project, Entity prototype, String __ENTITY_TYPE__) {
        Entity _this = super._constructor(project, prototype, __ENTITY_TYPE__);
        return _this;
    }

    public static Entity constructor(Entity project, Entity prototype) {
        // Works only after run() has registered an instance under this type name, because the
        // instance is fetched by that name.
        return ((UserProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(null, __ENTITY_TYPE__))._constructor(project, prototype, __ENTITY_TYPE__);
    }

    public static Iterable<Entity> selectAllUsers(Iterable<Entity> instances) {
        // Returns the distinct aggregatedUsers of the distinct bundles of the given fields only
        // when none of those bundles has containsAllUsersGroup set; if any has it, null is
        // returned instead of a user list.
        if (QueryOperations.isEmpty(QueryOperations.query(instances, "UserProjectCustomField", new LinksEqualDecorator("bundle", new PropertyEqual("containsAllUsersGroup", Boolean.TRUE), "UsersBundle")))) {
            return QueryOperations.selectManyDistinct(QueryOperations.selectDistinct(instances, "bundle"), "aggregatedUsers");
        } else {
            return null;
        }
    }

    public void run() {
        // Registers this object as the instance that every DnqUtils.getPersistentClassInstance
        // call for this type returns, including those in constructor and the cross-method calls
        // above.
        DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
    }

    public static boolean isEmpty_d1610d_a0d0d0k(String str) {
        // A string of only spaces counts as non-empty, so getFullValuePresentation would show it
        // in place of the login.
        return str == null || str.length() == 0;
    }
}

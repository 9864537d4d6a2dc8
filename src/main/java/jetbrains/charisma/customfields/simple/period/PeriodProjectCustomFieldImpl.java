/*
 * Project-level custom field for period values that adds time-tracking rules to the simple project
 * field. New fields get "?" as their empty-value text. Editing needs both the parent check and the
 * time-tracking check of the "periodFieldType" bean to pass. Clearing goes through that bean
 * first, then flushes the session, then lets the parent clear. run() registers one
 * persistent-class instance under the entity type name, and the static constructor uses that
 * instance.
 */
package jetbrains.charisma.customfields.simple.period;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import jetbrains.charisma.customfields.simple.common.SimpleProjectCustomFieldImpl;
import jetbrains.charisma.timeTracking.PeriodFieldTypeExt;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.internationalization.runtime.LocalizationObject;
import jetbrains.mps.webr.runtime.templateComponent.LocalizedLogicException;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class PeriodProjectCustomFieldImpl extends SimpleProjectCustomFieldImpl {

  /**
   * Entity type name, used both to register this instance in run() and to look it up again in
   * constructor().
   */
  private static String __ENTITY_TYPE__ = "PeriodProjectCustomField";

  public void run() {
    // constructor() finds this instance by the same type name, so run() must have been called
    // before any field is created.
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }

  protected Entity _constructor(Entity project, Entity prototype, String _entityType_) {
    Entity e = super._constructor(project, prototype, _entityType_);
    // Set after the parent constructor has built the entity; "?" becomes the field's
    // nullValueText, the text shown when a value is empty.
    PrimitiveAssociationSemantics.set(e, "nullValueText", "?", String.class);
    return e;
  }

  protected boolean canBeEdited(Entity issue) {
    // The && short-circuits, so the time-tracking bean is consulted only when the parent already
    // allows editing.
    return super.canBeEdited(issue) && ((PeriodFieldTypeExt) ServiceLocator.getBean("periodFieldType")).isWriteAccessibleAccordingToTimeTracking(issue);
  }

  public void assertCanBeEdited(Entity issue) {
    super.assertCanBeEdited(issue);

    // The parent assertion runs first and may throw on its own; this adds a localized error when
    // time tracking makes the value auto-calculated.
    if (!((PeriodFieldTypeExt) ServiceLocator.getBean("periodFieldType")).isWriteAccessibleAccordingToTimeTracking(issue)) {
      throw new LocalizedLogicException(new LocalizationObject("PeriodProjectCustomField.You_can_t_edit_value_for_this_field_as_it_is_auto_calculated_due_to_time_tracking_settings", new Object[0]));
    }
  }

  public void clearValuesSafe(Entity issue) {
    ((PeriodFieldTypeExt) ServiceLocator.getBean("periodFieldType")).clearValuesSafe(issue);
    // The flush sits between the two clears, so the time-tracking clear is pushed to the session
    // before the parent clears its own values.
    DnqUtils.getCurrentTransientSession().flush();
    super.clearValuesSafe(issue);
  }

  public static Entity constructor(Entity project, Entity prototype) {
    // The lookup is by type name alone (null entity), returning the instance that run()
    // registered.
    PeriodProjectCustomFieldImpl instance = (PeriodProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(null, __ENTITY_TYPE__);
    return instance._constructor(project, prototype, __ENTITY_TYPE__);
  }
}

/*
 * Single-valued counterpart of the multi-bundle wrapper, whose value is one entity or null.
 * Possible values and eager loading follow the same bundle-based rules. A dialog pick replaces the
 * value instead of adding to it, and setValue writes unconditionally, with no empty or change
 * check.
 */
package jetbrains.charisma.customfields.complex.common;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;

import jetbrains.charisma.persistence.customfields.BundleImpl;
import jetbrains.charisma.plugins.ComplexCustomFieldWrapper;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class SingleBundleFieldWrapper<T extends Entity> extends ComplexCustomFieldWrapper<Entity, T> {

  public SingleBundleFieldWrapper(Entity issue, Entity customField, CustomFieldType type) {
    super(issue, customField, type);
  }

  public Iterable<Entity> getPossibleValues() {
    // Returns the elements of the field's "bundle" link in the order given by that bundle's
    // getSorted.
    return ((FieldBundleImpl) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(field, "bundle"), "FieldBundle")).getSorted(AssociationSemantics.getToOne(field, "bundle"));
  }

  public boolean eagerLoadValues() {
    // Eager loading needs both the base class's consent and a bundle that does not lazy-load its
    // elements for drafts.
    return super.eagerLoadValues() && !(((BundleImpl) DnqUtils.getPersistentClassInstance(((BundleProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(field, "BundleProjectCustomField")).getBundle(field), "Bundle")).isLazyLoadElementsForDraft(((BundleProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(field, "BundleProjectCustomField")).getBundle(field)));
  }

  public void showDlg(TemplateComponent template, final String valueName, final _FunctionTypes._void_P0_E0 callback) {
    ((BundleImpl) DnqUtils.getPersistentClassInstance(((BundleProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(field, "BundleProjectCustomField")).getBundle(field), "Bundle")).showElementDialog(template, null, valueName, new _FunctionTypes._void_P1_E0<Entity>() {

      public void invoke(Entity value) {
        // The picked element replaces the current value through setFakeValue, and then the
        // caller's callback runs.
        SingleBundleFieldWrapper.this.setFakeValue(value);
        callback.invoke();
      }
    }, ((BundleProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(field, "BundleProjectCustomField")).getBundle(field));
  }

  public T getValue() {
    return (T) getFieldValue();
  }

  public void setValue(T value) {
    // There is no comparison with the stored value, so every call writes, including a write of
    // null.
    setFieldValue(value);
  }

  public Entity getFakeValue() {
    return getValue();
  }

  /**
   * An unchecked cast to T, so an entity of another type is not rejected here.
   */
  public void setFakeValue(Entity value) {
    setValue(((T) (value)));
  }
}

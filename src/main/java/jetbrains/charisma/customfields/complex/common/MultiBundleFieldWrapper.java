/*
 * Wraps a multi-valued bundle custom field of an issue and exposes its value as an Iterable of
 * entities. Possible values are the elements of the field's bundle in sorted order. The element
 * dialog adds a picked element to the current value through setFakeValue, which goes through
 * setValue. setValue stores null for an empty sequence and otherwise writes only when the new
 * collection differs from the stored one.
 */
package jetbrains.charisma.customfields.complex.common;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;

import jetbrains.charisma.persistence.customfields.BundleImpl;
import jetbrains.charisma.plugins.ComplexCustomFieldWrapper;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

public class MultiBundleFieldWrapper<T extends Entity> extends ComplexCustomFieldWrapper<Entity, Iterable<T>> {

  public MultiBundleFieldWrapper(Entity issue, Entity customField, CustomFieldType type) {
    super(issue, customField, type);
  }

  public Iterable<Entity> getPossibleValues() {
    // The field's "bundle" to-one link is resolved twice: once to get its FieldBundle class and
    // once as the argument to getSorted.
    return ((FieldBundleImpl) DnqUtils.getPersistentClassInstance(AssociationSemantics.getToOne(field, "bundle"), "FieldBundle")).getSorted(AssociationSemantics.getToOne(field, "bundle"));
  }

  public Entity getProjectCustomField() {
    return super.getProjectCustomField();
  }

  public boolean eagerLoadValues() {
    // Values load eagerly only when the base class allows it and the field's bundle does not ask
    // for lazy element loading for drafts.
    return super.eagerLoadValues() && !(((BundleImpl) DnqUtils.getPersistentClassInstance(((BundleProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(field, "BundleProjectCustomField")).getBundle(field), "Bundle")).isLazyLoadElementsForDraft(((BundleProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(field, "BundleProjectCustomField")).getBundle(field)));
  }

  public void showDlg(TemplateComponent template, String valueName, final _FunctionTypes._void_P0_E0 callback) {
    ((BundleImpl) DnqUtils.getPersistentClassInstance(((BundleProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(field, "BundleProjectCustomField")).getBundle(field), "Bundle")).showElementDialog(template, null, valueName, new _FunctionTypes._void_P1_E0<Entity>() {

      public void invoke(Entity value) {
        // Combines the current value with the picked element, stores the result through
        // setFakeValue, and then runs the caller's callback.
        MultiBundleFieldWrapper.this.setFakeValue(QueryOperations.union(MultiBundleFieldWrapper.this.getFakeValue(), QueryOperations.singleton(value)));
        callback.invoke();
      }
    }, ((BundleProjectCustomFieldImpl) DnqUtils.getPersistentClassInstance(field, "BundleProjectCustomField")).getBundle(field));
  }

  public Iterable<T> getValue() {
    return (Iterable<T>) getFieldValue();
  }

  public void setValue(Iterable<T> value) {
    Iterable<Entity> valueSeq = ((Iterable<Entity>) (value));
    // An empty new value clears the field by storing null.
    if (QueryOperations.isEmpty(valueSeq)) {
      setFieldValue(null);
    } else {
      Iterable<Entity> fieldValueSeq = (Iterable<Entity>) (getFieldValue());
      // Writes only if a stored value is missing from the new one, or if the sizes differ.
      // Example: with {A,B} stored, {A,B} gives an empty difference and equal sizes, so nothing is
      // written. {A} leaves B in the difference, so it is written. {A,B,C} has an empty difference
      // but size 3 against 2, so it is written.
      if (!(QueryOperations.isEmpty(QueryOperations.exclude(fieldValueSeq, valueSeq))) || QueryOperations.getSize(valueSeq) != QueryOperations.getSize(fieldValueSeq)) {
        setFieldValue(value);
      }
    }
  }

  /**
   * Returns the same field value as getValue, typed as an Iterable of Entity for the dialog
   * callback.
   */
  public Iterable<Entity> getFakeValue() {
    return (Iterable<Entity>) (getFieldValue());
  }

  public void setFakeValue(Iterable<Entity> value) {
    setValue(((Iterable<T>) (value)));
  }
}

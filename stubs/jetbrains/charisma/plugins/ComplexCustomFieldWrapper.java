// Stand-in for the host's custom-field UI model (jetbrains.charisma.plugins): the value of a field whose values
// are entities chosen from a set (bundle, users, groups).
package jetbrains.charisma.plugins;

import jetbrains.charisma.customfields.complex.common.BundleUsagesKt;
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField;
import jetbrains.charisma.customfields.persistence.XdProjectCustomField;
import jetbrains.charisma.customfields.plugin.CustomFieldTypeEditor;
import jetbrains.charisma.customfields.plugin.CustomFieldTypeEditors;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

public abstract class ComplexCustomFieldWrapper<E, V> extends CustomFieldWrapper<E, V> {
  protected ComplexCustomFieldWrapper(E issue, E field, CustomFieldType type) {
    super(issue, field, type);
  }

  /** Whether the possible values are loaded with the issue view rather than on demand: yes, unless the field's wrapper finds its set too large. */
  public boolean eagerLoadValues() {
    return true;
  }

  /** The name of the dialog template that edits one value (the field type's, in the "customFieldTypeEditors" bean), for a user who may update the field's bundle. */
  public String getElementDialog() {
    XdProjectCustomField xdField = kotlinx.dnq.EntitiesKt.toXd((jetbrains.exodus.entitystore.Entity) field);
    if (!(xdField instanceof XdBundleProjectCustomField) || !BundleUsagesKt.isAccessible(((XdBundleProjectCustomField) xdField).getBundle(),
        jetbrains.youtrack.core.security.Operation.UPDATE, jetbrains.charisma.persistent.LoggedInUserKt.getXdLoggedInUser())) {
      return null;
    }
    for (CustomFieldTypeEditor editor : ((CustomFieldTypeEditors) ServiceLocator.getBean("customFieldTypeEditors")).getEditors()) {
      if (editor.getTypes().contains(type)) {
        return editor.getTemplate();
      }
    }
    return null;
  }
}

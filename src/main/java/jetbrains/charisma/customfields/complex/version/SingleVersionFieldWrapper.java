/*
 * Wraps a single-valued custom field of an issue. It keeps the superclass's bundle-field behaviour
 * and replaces only the source of selectable values, which VersionsUtil derives from the field
 * entity.
 */
package jetbrains.charisma.customfields.complex.version;

import jetbrains.charisma.customfields.complex.common.SingleBundleFieldWrapper;
import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.exodus.entitystore.Entity;

public class SingleVersionFieldWrapper extends SingleBundleFieldWrapper<Entity> {
  public SingleVersionFieldWrapper(Entity issue, Entity field, CustomFieldType type) {
    super(issue, field, type);
  }

  @Override
  public Iterable<Entity> getPossibleValues() {
    return VersionsUtil.getPossibleValuesForVersionField(field);
  }

}

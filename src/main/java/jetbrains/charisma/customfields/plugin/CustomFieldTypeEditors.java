/*
 * Maps a custom field type to the display name of the editor that handles it, by scanning a
 * settable list of CustomFieldTypeEditor entries.
 */
package jetbrains.charisma.customfields.plugin;

import java.util.List;

import jetbrains.charisma.plugins.CustomFieldType;
import jetbrains.mps.internal.collections.runtime.IWhereFilter;
import jetbrains.mps.internal.collections.runtime.ListSequence;

public class CustomFieldTypeEditors {

  private List<CustomFieldTypeEditor> myEditors;

  /**
   * Takes the first editor, in list order, whose types contain the given type, so an earlier
   * editor wins when two claim the same type; returns null when none matches.
   */
  public String getTabName(final  CustomFieldType type) {
    CustomFieldTypeEditor editor = ListSequence.fromList(getEditors()).findFirst(new IWhereFilter <CustomFieldTypeEditor>() {public boolean accept(CustomFieldTypeEditor it) {return ListSequence.fromList(it.getTypes()).contains(type);}});
    String tabName = null;
    if (editor != null) {
      tabName = editor.getName();
    }
    return tabName;
  }

  public List<CustomFieldTypeEditor> getEditors() {
    return myEditors;
  }

  public void setEditors(List<CustomFieldTypeEditor> value) {
    myEditors = value;
  }

}

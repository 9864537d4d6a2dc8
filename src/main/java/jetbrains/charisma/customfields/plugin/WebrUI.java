/*
 * Holds a UI constant capping custom-field combobox values at 200.
 */
package jetbrains.charisma.customfields.plugin;

public class WebrUI {
  public static final int MAX_VALUES_IN_CF_COMBOBOX = 200;

  public WebrUI() {
  }
}

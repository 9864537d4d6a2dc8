/*
 * Non-instantiable holder for the shared TWEAKED_COMBO_PREFIX string constant.
 */
package jetbrains.charisma.customfields.complex.common;

public class Util {
  public static final String TWEAKED_COMBO_PREFIX = "c0mb0";

  private Util() {
  }
}

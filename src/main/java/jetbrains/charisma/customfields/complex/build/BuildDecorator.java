/*
 * Turns a build entity into markup that is written into the page.
 */
package jetbrains.charisma.customfields.complex.build;

import jetbrains.exodus.entitystore.Entity;

public abstract class BuildDecorator {
  public abstract String decorate(Entity build);
}

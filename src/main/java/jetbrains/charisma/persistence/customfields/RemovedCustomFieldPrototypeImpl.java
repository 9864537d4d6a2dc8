package jetbrains.charisma.persistence.customfields;

import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

/**
 * Legacy persistent class of "RemovedCustomFieldPrototype": what is left of a deleted prototype (its id, name and
 * type), so that references to it can still be shown.
 */
public class RemovedCustomFieldPrototypeImpl extends AbstractCustomFieldPrototypeImpl {
  private static String __ENTITY_TYPE__ = "RemovedCustomFieldPrototype";

  public void run() {
    DnqUtils.setPersistentClassInstance(__ENTITY_TYPE__, this);
  }
}

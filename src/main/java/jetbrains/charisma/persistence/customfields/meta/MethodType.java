/*
 * Kinds of method, each carrying a readable description; YClazz filters and orders its members by
 * these kinds.
 */
package jetbrains.charisma.persistence.customfields.meta;

public enum MethodType {
  INSTANCE("instance method"),
  STATIC("static method"),
  CONSTRUCTOR("constructor");

  MethodType(String description) {
    this.description = description;
  }

  private String description;

  public String description() {
    return description;
  }
}

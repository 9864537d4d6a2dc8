// Stand-in for the persistence library (jetbrains.exodus.entitystore): the store entity as the module reads it.
// A Java interface, so that Kotlin callers may write both `e.id` and `e.getId()`.
package jetbrains.exodus.entitystore;

public interface Entity {
    EntityId getId();

    String getType();

    Comparable<?> getProperty(String name);

    Entity getLink(String name);

    EntityIterable getLinks(String name);
}

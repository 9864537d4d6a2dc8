// Stand-in for the host's gap REST framework (jetbrains.gap.resource.components): a resource that applies a posted
// entity of type T (a job or a command) and answers with the result.
// Java, so that implementations may override getBaseType() as a function.
package jetbrains.gap.resource.components;

import jetbrains.gap.resource.Entity;
import jetbrains.gap.resource.Resource;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public interface EditComponent<T extends Entity> extends Resource<T> {
    /** The class of the posted entities. */
    KClass<? extends T> getBaseType();

    T doApply(T entity);

    void assertUpdateAccess();

    /** Applies the posted entity after the access check. */
    @javax.ws.rs.POST
    default Entity post(Entity entity) {
        assertUpdateAccess();
        if (entity == null) throw new javax.ws.rs.BadRequestException("Entity is required");
        Class<? extends T> type = JvmClassMappingKt.getJavaClass(getBaseType());
        if (!type.isInstance(entity)) throw new javax.ws.rs.BadRequestException("Expected " + type.getSimpleName());
        return doApply(type.cast(entity));
    }
}

// Stand-in for the host's legacy helpers in jetbrains.charisma.persistent: name constraints, id sets,
// issue folders by id, and the legacy issue class.
package jetbrains.charisma.persistent

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd

object Constraints {
    /** Fails when the property value contains one of [badChars]. */
    @JvmStatic
    fun assertNoBadChars(entity: Entity, property: String, entityName: String, badChars: String) {
        val value = entity.getProperty(property) as String? ?: return
        val bad = value.firstOrNull { it in badChars }
        require(bad == null) { "$entityName name '$value' must not contain '$bad'" }
    }

    /** Fails when the property value is blank or one of the [forbidden] names. */
    @JvmStatic
    fun assertNameIsOk(entity: Entity, property: String, entityName: String, forbidden: Array<String>) {
        val value = entity.getProperty(property) as String? ?: return
        require(value.isNotBlank() && value !in forbidden) { "$entityName name '$value' is not allowed" }
    }
}

object DatabaseUtils {
    @JvmStatic
    fun toIdSet(entities: Iterable<Entity>): EntityIdSet =
        entities.fold(EntityIdSetFactory.newSet()) { set, e -> set.add(e.id) }
}

object IssueFolderUtil {
    /** The projects with these ids or short names. */
    @JvmStatic
    fun findByIds(ids: Iterable<String>): Iterable<Entity> =
        XdProject.all().asSequence().filter { it.entityId.toString() in ids || it.shortName in ids }.map { it.entity }.toList()
}

/** The legacy issue class, registered for "Issue"; the two switches turn off issue update bookkeeping. */
open class IssueImpl : BasePersistentClassImpl() {
    companion object {
        @JvmStatic var isUpdateEnabled = true
        @JvmStatic var isDuplicatesProcessingEnabled = true
    }

    open fun isDraft(issue: Entity): Boolean = issue.toXd<XdIssue>().isDraft
}

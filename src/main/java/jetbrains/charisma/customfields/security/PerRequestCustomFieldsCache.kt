/*
 * Memoizes user sets per custom field prototype and per list of projects. Inside a request,
 * repeated lookups reuse the first computed set.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.gapContextLazy
import jetbrains.youtrack.api.webr.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Component

@Component("perRequestCustomFieldsCache") @LocalScoped
class PerRequestCustomFieldsCache {
    /**
     * gapContextLazy creates one CustomFieldsCache per GapContext, so entries live only as long as
     * that context.
     */
    private val perRequestCache: CustomFieldsCache by gapContextLazy { CustomFieldsCache() }

    // Outside a request context a fresh, non-shared cache is used
    private val customFieldsCache get() =
        if (ContextProvider.getContext() is GapContext ) perRequestCache else CustomFieldsCache()

    /**
     * The inner key joins project ids in iteration order, so ids "1-2","1-3" give "1-2, 1-3" while
     * the reversed order is a separate entry. An empty iterable gives key "". calculate runs only
     * on a miss.
     */
    fun gerOrPutUsersForPrototype(prototype: XdCustomFieldPrototype, projects: Iterable<XdProject>, calculate: () -> Set<XdUser>): Set<XdUser> {
        val projectsToValues = customFieldsCache.prototypeToUsers.getOrPut(prototype.entityId) { hashMapOf() }
        return projectsToValues.getOrPut(projects.joinToString { it.entityId.toString() }, calculate)
    }
}

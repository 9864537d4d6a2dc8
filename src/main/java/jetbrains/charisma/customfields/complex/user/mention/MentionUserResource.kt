/*
 * Suggests users to mention in a POST request. Each container or issue in the body is resolved
 * with findSecuredOrNull, and those that do not resolve are dropped. relevantUserService then
 * ranks users for the query, the list is paged with $skip and $top, and the result is written back
 * into the request entity as User objects.
 */
package jetbrains.charisma.customfields.complex.user.mention

import javax.ws.rs.BadRequestException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam

import jetbrains.charisma.main.findSecuredOrNull
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.service.relevantUserService
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlinx.dnq.XdEntity

import mu.KLogging

@Path("mention")
@Produces("application/json")
class MentionUserResource : Resource<MentionUsers> {
    companion object : KLogging()

    @POST
    fun suggestUsers(entity: MentionUsers?, @QueryParam("query") query: String?, @QueryParam("\$skip") skip: Int?, @QueryParam("\$top") top: Int?): MentionUsers?  = run {
        entity?.let{
            // Issues are used only when containers is null.
            val containers = it.containers ?: it.issues
            if (containers != null) {
                val xdContainers : List<XdEntity> = containers.mapNotNull { it.findSecuredOrNull()?.xdEntity }

                // A container is recorded in GapContext only when exactly one resolves.
                if (xdContainers.size == 1){
                    GapContext.value.singleContainer = xdContainers.first().entity
                }
                // A missing query becomes an empty string.
                val s = query?.toLowerCase() ?: ""
                var iterable = relevantUserService.suggestXdUsers(s, xdContainers)
                // Example: skip=10, top=5 returns suggestions 11 to 15. A skip of zero or less and
                // a negative top are ignored, and top=0 returns none.
                if (skip != null && skip > 0) {
                    iterable =iterable.drop(skip)
                }
                if (top != null && top >= 0) {
                    iterable = iterable.take(top)
                }
                val users = iterable.toList()

                it.users = users.map { XodusDatabase.wrap(User::class.java, it.entity) }
                it
            } else {
                throw BadRequestException("Not containers, nor issues parameters are set" );
            }
        } ?: throw BadRequestException()
    }
}

// Stand-in for the host's own REST resources (minimal): users, groups and projects under /api/admin, issues under
// /api/issues (create in a project with custom fields, as a draft then reported, read, update fields and project;
// the issue-fields plug-in of the module reads and writes the fields, the workflow listeners run on each change),
// and the host's wiring of the module's bundle resource plug-ins (bundles/{enum,state,version,build,ownedField,user}).
package jetbrains.charisma.rest.host

import javax.ws.rs.BadRequestException
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.charisma.customfields.complex.build.BuildBundleResourcePlugin
import jetbrains.charisma.customfields.complex.enumeration.EnumBundleResourcePlugin
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleResourcePlugin
import jetbrains.charisma.customfields.complex.state.StateBundleResourcePlugin
import jetbrains.charisma.customfields.complex.user.UserBundleResourcePlugin
import jetbrains.charisma.customfields.complex.version.VersionBundleResourcePlugin
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistence.customfields.IssueFieldsPlugin
import jetbrains.charisma.persistence.customfields.RequiredFieldsChecker
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.components.impl.SubResources
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.workflow.configuration.AfterWorkflowListener
import jetbrains.youtrack.api.workflow.configuration.BeforeWorkflowListener
import jetbrains.youtrack.core.persistent.issue.IssueCustomFieldsPlugin
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.persistent.leader
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asSequence
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/** A root collection of host entities that only administrators change. */
abstract class AdminResource<E : DatabaseEntity>(type: XdEntityType<*>, cls: Class<E>) :
    XodusRootEntitySequenceResource<E, kotlinx.dnq.XdEntity>(gapStoreProvider, SimpleTypeMapping(type, cls)) {
    override fun assertUpdateAccess() = assertAccess(loggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP))

    protected fun <T : DatabaseEntity> unique(found: Any?, field: String, cls: Class<T>) {
        if (found != null) throw LocalizedFieldException(field, cls, "must-be-unique", "Resources.field_with_name_already_exists", field)
    }
}

@Path("admin/users")
class UsersResource : AdminResource<User>(XdUser, User::class.java) {
    /** A new user; the sent "password" lets it log in. */
    override fun doCreate(entity: User): User {
        require(entity, User::login)
        unique(XdUser.findUser(entity.login!!), "login", User::class.java)
        val user = XdUser.new { login = entity.login!!; fullName = entity.fullName ?: entity.login!! }
        (entity.providedValues["password"] as? String)?.let { com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics.set(user.entity, "password", it) }
        return XodusDatabase.wrap(User::class.java, user.entity)
    }
}

@Path("admin/groups")
class GroupsResource : AdminResource<UserGroup>(XdUserGroup, UserGroup::class.java) {
    override fun doCreate(entity: UserGroup): UserGroup {
        require(entity, UserGroup::name)
        unique(XdUserGroup.find(entity.name!!), "name", UserGroup::class.java)
        val group = XdUserGroup.new { name = entity.name!! }
        (entity.providedValues["users"] as? List<*>)?.forEach { u -> (u as? User)?.let { group.users.add(it.find().xdEntity) } }
        return XodusDatabase.wrap(UserGroup::class.java, group.entity)
    }

    /** A group removed is a host event: the module's group merge handlers hand what it held on to all users. */
    override fun doDelete(entity: UserGroup) {
        if (entity.xdEntity.allUsersGroup) throw BadRequestException("The all-users group can't be removed")
        jetbrains.charisma.host.removeGroup(entity.xdEntity)
    }
}

@Path("admin/projects")
class ProjectsResource : AdminResource<Project>(XdProject, Project::class.java) {
    override fun doCreate(entity: Project): Project {
        require(entity, Project::name)
        require(entity, Project::shortName)
        unique(XdProject.all().asSequence().firstOrNull { it.shortName == entity.shortName }, "shortName", Project::class.java)
        val project = XdProject.new { name = entity.name!!; shortName = entity.shortName!!; leader = xdLoggedInUser }
        return XodusDatabase.wrap(Project::class.java, project.entity)
    }
}

/** Issues: create (POST), read (GET {id}), update the summary, project and fields (POST {id}), sub-resources ({id}/customFields). */
@Path("issues")
class IssuesRestResource {
    private val fieldsPlugin get() = ServiceLocator.getBean("issueFieldsPlugin") as IssueFieldsPlugin

    @POST
    fun create(issue: Issue): Issue {
        val project = (issue.project ?: throw BadRequestException("Issue.project is required")).find()
        assertCreateAccess(project.xdEntity)
        val xd = XdIssue.new {
            this.project = project.xdEntity
            numberInProject = nextNumber(project.xdEntity)
            summary = issue.summary
            reporter = xdLoggedInUser
            updatedBy = xdLoggedInUser
            permittedOwner = xdLoggedInUser
            isDraft = true
        }
        (ServiceLocator.getBean("issueCustomFieldsPlugin") as IssueCustomFieldsPlugin).setDefaultFiledValues(xd)
        return change(XodusDatabase.wrap(Issue::class.java, xd.entity), issue).also {
            xd.isDraft = false // the draft reported: its required fields are checked
            ServiceLocator.getContext().getBean(RequiredFieldsChecker::class.java).checkRequiredFieldsOnDraftReported(xd)
        }
    }

    private fun assertCreateAccess(project: XdProject) =
        assertAccess(project.isAccessible(Operation.UPDATE) && xdLoggedInUser.hasPermissionInProject(Permission.CREATE_ISSUE, project))

    private fun nextNumber(project: XdProject) = (project.issues.asSequence().maxOfOrNull { it.numberInProject } ?: 0) + 1

    @GET
    @Path("{id}")
    fun get(@PathParam("id") id: String): Issue {
        val issue = XodusDatabase.findEntity(id)?.takeIf { it.type == XdIssue.entityType }?.let { XodusDatabase.wrap(Issue::class.java, it) }
            ?: throw javax.ws.rs.NotFoundException()
        issue.assertAccess()
        return issue
    }

    @POST
    @Path("{id}")
    fun update(@PathParam("id") id: String, that: Issue): Issue = get(id).also { it.assertUpdateAccess() }.let { change(it, that) }

    @Path("{id}/{property}")
    fun getSubResource(@PathParam("id") id: String, @PathParam("property") property: String): Any = SubResources.of(get(id), property)

    /** Applies the sent summary, project and fields to [issue], with the workflow listeners before and after. */
    private fun change(issue: Issue, that: Issue): Issue {
        val entity = issue.xdEntity.entity
        issue.xdEntity.updatedBy = xdLoggedInUser
        ServiceLocator.getContext().getBeansOfType(BeforeWorkflowListener::class.java).values.forEach { it.onBeforeWorkflowExecuted(entity) }
        if (that.provides(Issue::summary)) issue.summary = that.summary
        if (that.provides(Issue::project)) that.project?.find()?.xdEntity?.takeIf { it != issue.xdEntity.project }?.let { project ->
            assertCreateAccess(project) // moved: a new number in the project; its workflow moves the field values
            issue.xdEntity.numberInProject = nextNumber(project)
            issue.xdEntity.project = project
        }
        if (that.provides(Issue::customFields)) fieldsPlugin.setIssueFields(issue, that.customFields)
        ServiceLocator.getContext().getBeansOfType(AfterWorkflowListener::class.java).values.forEach { it.onAfterWorkflowExecuted(entity) }
        return issue
    }
}

/** The host's wiring of the module's bundle resource plug-ins. */
@Configuration(proxyBeanMethods = false)
class BundlesResourcePlugins {
    @Bean fun enumBundleResourcePlugin() = EnumBundleResourcePlugin()
    @Bean fun stateBundleResourcePlugin() = StateBundleResourcePlugin()
    @Bean fun versionBundleResourcePlugin() = VersionBundleResourcePlugin()
    @Bean fun buildBundleResourcePlugin() = BuildBundleResourcePlugin()
    @Bean fun ownedBundleResourcePlugin() = OwnedBundleResourcePlugin()
    @Bean fun userBundleResourcePlugin() = UserBundleResourcePlugin()
}

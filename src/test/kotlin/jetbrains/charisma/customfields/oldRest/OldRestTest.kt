/*
 * Exercises the older admin REST API for custom fields over HTTP against the shared TestProgram
 * server: field types, field prototypes, enum, user and build bundles with their elements, and the
 * bundle service. Requests go through call, which sends XML and asks for XML unless another accept
 * type is given, and status keeps only the response code. Setup makes a non-admin user with
 * password "x" in a group, and a project OLDREST. The tests mostly assert status codes: 201
 * created, 200 changed, 409 for a taken name or a refused delete, 404 for a missing target, 403
 * for the non-admin, 400 for missing parameters and 401 without a login. Each test uses its own
 * names because all tests share one store.
 */
package jetbrains.charisma.customfields.oldRest

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.customfields.TestProgram
import jetbrains.charisma.customfields.oldRest.ownedEnum.OwnedFieldBean
import jetbrains.charisma.customfields.oldRest.state.StateBean
import jetbrains.charisma.customfields.oldRest.versions.ProjectVersionBean
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.oldRest.build.BuildBean
import jetbrains.charisma.customfields.oldRest.enumeration.EnumFieldBean
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.leader
import kotlinx.dnq.query.toList
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class OldRestTest {
    /**
     * Every request path is appended to this prefix.
     */
    private val base = "/rest/admin/customfield"

    /**
     * The password is "root" for root and "x" for any other login, which matches the password that
     * start gives oldRestUser. The request body is always sent as XML.
     */
    private fun call(method: String, path: String, body: String? = null, accept: String = "application/xml", login: String? = "root") =
        TestProgram.http(method, base + path, body, login, if (login == "root") "root" else "x", "application/xml", accept)

    private fun status(method: String, path: String, body: String? = null, login: String? = "root") = call(method, path, body, login = login).status

    /**
     * Set in start and used by the listing test to attach a field to OLDREST.
     */
    private lateinit var project: XdProject

    @BeforeAll
    fun start() {
        TestProgram.server
        MemStore.transactional {
            val user = XdUser.findOrCreate("oldRestUser", "Old REST User")
            // The password is written straight onto the entity, so call can authenticate as this
            // non-admin user with "x".
            PrimitiveAssociationSemantics.set(user.entity, "password", "x")
            // The group lets the user-bundle test add a group and then see its members in the
            // plain user list.
            XdUserGroup.new { name = "oldRestGroup" }.users.add(user)
            project = XdProject.new { name = "Old REST"; shortName = "OLDREST"; leader = XdUser.findUser(XdUser.ROOT_LOGIN)!! }
        }
    }

    @Test
    fun `field types are listed and read one by one`() {
        val list = call("GET", "/type")
        assertEquals(200, list.status)
        // The name keeps its brackets, but in the URL they are percent-encoded as %5B and %5D. The
        // host is built from the running server's port.
        assertTrue(list.body.contains("<customFieldType name=\"enum[1]\" url=\"http://127.0.0.1:${TestProgram.server.port}/rest/admin/customfield/type/enum%5B1%5D\"/>"), list.body)
        assertEquals("{\"name\":\"string\"}", call("GET", "/type/string", accept = "application/json").body)
        assertEquals(404, status("GET", "/type/nothing"))
        // With no login the API answers 401 before it looks at the resource.
        assertEquals(401, status("GET", "/type", login = null))
    }

    @Test
    fun `a field prototype is created with the defaults given and read back`() {
        // The bundle is made first, so the defaultBundle parameter below names an existing bundle.
        assertEquals(201, status("PUT", "/bundle", "<enumeration name=\"PrototypeDefaults\"/>"))
        // type, isPrivate, visibleByDefault and defaultBundle are passed as query parameters. The
        // request has no body.
        val created = call("PUT", "/field/PrototypeCreated?type=enum%5B1%5D&isPrivate=true&visibleByDefault=true&defaultBundle=PrototypeDefaults")
        assertEquals(201, created.status)
        val read = call("GET", "/field/PrototypeCreated")
        assertTrue(read.body.contains("type=\"enum[1]\" isPrivate=\"true\" visibleByDefault=\"true\" autoAttached=\"false\" name=\"PrototypeCreated\""), read.body)
        assertTrue(read.body.contains("<defaultParam name=\"defaultBundle\" value=\"PrototypeDefaults\"/>"), read.body)
        assertTrue(call("GET", "/field/PrototypeCreated", accept = "application/json").body
            .contains("\"defaultParam\":[{\"name\":\"defaultBundle\",\"value\":\"PrototypeDefaults\"}]"))
        // refusals: the name is taken, no type, not an admin, no such prototype
        assertEquals(409, status("PUT", "/field/PrototypeCreated?type=string"))
        // Without a type parameter the prototype can't be made, so the answer is 400.
        assertEquals(400, status("PUT", "/field/PrototypeNoType"))
        assertEquals(403, status("PUT", "/field/PrototypeByUser?type=string", login = "oldRestUser"))
        assertEquals(404, status("GET", "/field/PrototypeMissing"))
    }

    @Test
    fun `field prototypes are listed by type and by project`() {
        status("PUT", "/field/PrototypeListedString?type=string")
        status("PUT", "/field/PrototypeListedInteger?type=integer")
        MemStore.transactional {
            val prototype = XdCustomFieldPrototype.findPrototype("PrototypeListedInteger")!!
            // Only the integer prototype is attached to OLDREST, so the project filter and the
            // type filter pick different prototypes.
            prototype.type.getProjectCustomField(project, prototype)
        }
        val strings = call("GET", "/field?types=string").body
        assertTrue(strings.contains("name=\"PrototypeListedString\"") && !strings.contains("PrototypeListedInteger"), strings)
        val inProject = call("GET", "/field?projects=OLDREST").body
        assertTrue(inProject.contains("name=\"PrototypeListedInteger\"") && !inProject.contains("PrototypeListedString"), inProject)
        // Without a filter, every prototype is listed.
        assertTrue(call("GET", "/field").body.contains("PrototypeListedString"))
    }

    @Test
    fun `a field prototype is updated and renamed`() {
        status("PUT", "/field/PrototypeUpdated?type=string&isPrivate=true")
        // Only the flags passed are changed, here all three in one POST.
        assertEquals(200, status("POST", "/field/PrototypeUpdated?isPrivate=false&visibleByDefault=true&autoAttached=true"))
        assertTrue(call("GET", "/field/PrototypeUpdated").body.contains("isPrivate=\"false\" visibleByDefault=\"true\" autoAttached=\"true\""))
        // a prototype without a localized name can't be given one here
        assertEquals(400, status("POST", "/field/PrototypeUpdated?localizedName=Other"))

        status("PUT", "/field/PrototypeTaken?type=string")
        // Renaming onto a name that is already taken is refused with 409, and the prototype keeps
        // its old name.
        assertEquals(409, status("POST", "/field/PrototypeUpdated?newName=PrototypeTaken"))
        val renamed = call("POST", "/field/PrototypeUpdated?newName=PrototypeRenamed")
        assertEquals(200, renamed.status)
        // After the rename the old name no longer resolves.
        assertEquals(404, status("GET", "/field/PrototypeUpdated"))
        assertTrue(call("GET", "/field/PrototypeRenamed").body.contains("name=\"PrototypeRenamed\""))
        assertEquals(403, status("POST", "/field/PrototypeRenamed?newName=PrototypeByUser", login = "oldRestUser"))
    }

    @Test
    fun `a field prototype is deleted`() {
        status("PUT", "/bundle", "<enumeration name=\"PrototypeDeletedValues\"><value>One</value></enumeration>")
        // The prototype gets a bundle that holds a value as its default, and the delete below
        // still succeeds.
        status("PUT", "/field/PrototypeDeleted?type=enum%5B1%5D&defaultBundle=PrototypeDeletedValues")
        assertEquals(403, status("DELETE", "/field/PrototypeDeleted", login = "oldRestUser"))
        // Delete answers 202, not 200. A second delete of the same name finds nothing.
        assertEquals(202, status("DELETE", "/field/PrototypeDeleted"))
        assertEquals(404, status("GET", "/field/PrototypeDeleted"))
        assertEquals(404, status("DELETE", "/field/PrototypeDeleted"))
    }

    @Test
    fun `enum bundles are created from XML, read, listed, renamed and deleted`() {
        // One value has every attribute set and the other has none, so both serializations are
        // covered.
        val body = "<enumeration name=\"EnumColors\"><value description=\"warm\" colorIndex=\"3\">Red</value><value>Green</value></enumeration>"
        val created = call("PUT", "/bundle", body)
        assertEquals(201, created.status)
        // The XML declaration is cut off at "?>", and the rest must round-trip byte for byte.
        assertEquals(body, call("GET", "/bundle/EnumColors").body.substringAfter("?>"))
        // In JSON, attributes that are missing come out as null, and colorIndex is a number.
        assertEquals("{\"name\":\"EnumColors\",\"value\":[{\"value\":\"Red\",\"description\":\"warm\",\"colorIndex\":3,\"localizedName\":null}," +
            "{\"value\":\"Green\",\"description\":null,\"colorIndex\":null,\"localizedName\":null}]}", call("GET", "/bundle/EnumColors", accept = "application/json").body)
        assertTrue(call("GET", "/bundle").body.contains("<enumFieldBundle name=\"EnumColors\" url=\"http://127.0.0.1:${TestProgram.server.port}/rest/admin/customfield/bundle/EnumColors\"/>"))
        assertEquals(409, status("PUT", "/bundle", "<enumeration name=\"EnumColors\"/>"))
        assertEquals(403, status("PUT", "/bundle", "<enumeration name=\"EnumByUser\"/>", login = "oldRestUser"))

        assertEquals(200, status("POST", "/bundle/EnumColors?newName=EnumHues"))
        assertEquals(404, status("POST", "/bundle/EnumMissing?newName=EnumOther"))
        // A POST without newName changes nothing and is answered with 400.
        assertEquals(400, status("POST", "/bundle/EnumHues"))
        assertTrue(call("GET", "/bundle/EnumHues").body.contains("<enumeration name=\"EnumHues\">"))
        // a bundle that still has values is kept (the store refuses), an empty one goes
        assertEquals(409, status("DELETE", "/bundle/EnumHues"))
        // The two values are removed first, so the bundle is empty when it is deleted again.
        status("DELETE", "/bundle/EnumHues/Red")
        status("DELETE", "/bundle/EnumHues/Green")
        assertEquals(200, status("DELETE", "/bundle/EnumHues"))
        assertEquals(404, status("DELETE", "/bundle/EnumHues"))
        assertFalse(call("GET", "/bundle").body.contains("EnumHues"))
    }

    @Test
    fun `enum bundle values are added, updated and removed`() {
        status("PUT", "/bundle", "<enumeration name=\"EnumValues\"/>")
        // description and colorIndex are set from query parameters when the value is created.
        assertEquals(201, status("PUT", "/bundle/EnumValues/Blue?description=cold&colorIndex=2"))
        assertEquals(409, status("PUT", "/bundle/EnumValues/Blue"))
        assertEquals(404, status("PUT", "/bundle/EnumMissing/Blue"))
        assertEquals("<value description=\"cold\" colorIndex=\"2\">Blue</value>", call("GET", "/bundle/EnumValues/Blue").body.substringAfter("?>"))

        // One POST changes description and colorIndex, adds a localized name and renames Blue to
        // Navy.
        assertEquals(200, status("POST", "/bundle/EnumValues/Blue?description=deep&colorIndex=5&localizedName=Bleu&newValue=Navy"))
        // localizedName is written before description and colorIndex in the value's XML.
        assertEquals("<value localizedName=\"Bleu\" description=\"deep\" colorIndex=\"5\">Navy</value>", call("GET", "/bundle/EnumValues/Navy").body.substringAfter("?>"))
        // a value localized already can't be localized again
        assertEquals(400, status("POST", "/bundle/EnumValues/Navy?localizedName=Marine"))
        assertEquals(403, status("POST", "/bundle/EnumValues/Navy?description=x", login = "oldRestUser"))

        assertEquals(200, status("DELETE", "/bundle/EnumValues/Navy"))
        // The value is no longer reachable under its bundle, though the store still keeps it.
        assertEquals(404, status("GET", "/bundle/EnumValues/Navy"))
        // removed as the module removes a value: it leaves its bundle (RemoveFieldHandlers clear its uses), it is not deleted
        MemStore.transactional { assertTrue(XdEnumField.all().toList().any { it.name == "Navy" && it.bundle == null }) }
    }

    @Test
    fun `user bundles are created, read, changed in users and groups, renamed and deleted`() {
        assertEquals(201, status("PUT", "/userBundle", "<userBundle name=\"UsersTeam\"><user login=\"root\"/></userBundle>"))
        // A login that names no user gives 404.
        assertEquals(404, status("PUT", "/userBundle", "<userBundle name=\"UsersNobody\"><user login=\"nobody\"/></userBundle>"))
        assertTrue(call("GET", "/userBundle").body.contains("<userFieldBundle name=\"UsersTeam\""))

        assertEquals(201, status("PUT", "/userBundle/UsersTeam/individual/oldRestUser"))
        assertEquals(409, status("PUT", "/userBundle/UsersTeam/individual/oldRestUser"))
        // Groups are added by name next to individual users, and an unknown group name gives 404.
        assertEquals(201, status("PUT", "/userBundle/UsersTeam/group/oldRestGroup"))
        assertEquals(404, status("PUT", "/userBundle/UsersTeam/group/noGroup"))
        val read = call("GET", "/userBundle/UsersTeam").body
        assertTrue(read.contains("<userGroup name=\"oldRestGroup\"") && read.contains("login=\"root\"") && read.contains("login=\"oldRestUser\""), read)

        // Removes oldRestUser as an individual. The user stays reachable through oldRestGroup,
        // which the plain list below shows.
        assertEquals(200, status("DELETE", "/userBundle/UsersTeam/individual/oldRestUser"))
        assertEquals(404, status("DELETE", "/userBundle/UsersTeam/individual/oldRestUser"))
        // the plain list has the group's members as users, and no groups
        val plain = call("GET", "/userBundle/UsersTeam?plainUserList=true").body
        assertTrue(!plain.contains("userGroup") && plain.contains("login=\"oldRestUser\""), plain)
        assertEquals(200, status("DELETE", "/userBundle/UsersTeam/group/oldRestGroup"))
        // With the group gone, oldRestUser has no path into the bundle left.
        assertFalse(call("GET", "/userBundle/UsersTeam?plainUserList=true").body.contains("oldRestUser"))

        assertEquals(403, status("PUT", "/userBundle/UsersTeam/individual/root", login = "oldRestUser"))
        // As with the other bundles, POST without newName gives 400.
        assertEquals(400, status("POST", "/userBundle/UsersTeam"))
        assertEquals(200, status("POST", "/userBundle/UsersTeam?newName=UsersCrew"))
        assertEquals(200, status("DELETE", "/userBundle/UsersCrew"))
        assertEquals(404, status("DELETE", "/userBundle/UsersCrew"))
    }

    @Test
    fun `build bundles and their builds are created, read, changed and deleted`() {
        // assembleDate is a number and goes into the XML as given, here 1000.
        val body = "<buildBundle name=\"BuildsMain\"><build assembleDate=\"1000\">1.0</build></buildBundle>"
        assertEquals(201, status("PUT", "/buildBundle", body))
        // The build bundle also round-trips exactly after the XML declaration is cut off.
        assertEquals(body, call("GET", "/buildBundle/BuildsMain").body.substringAfter("?>"))
        assertTrue(call("GET", "/buildBundle").body.contains("<buildBundle name=\"BuildsMain\""))
        assertEquals(409, status("PUT", "/buildBundle", body))

        assertEquals(201, status("PUT", "/buildBundle/BuildsMain/2.0?assembleDate=2000&description=second"))
        assertEquals(409, status("PUT", "/buildBundle/BuildsMain/2.0"))
        assertEquals("<build assembleDate=\"2000\" description=\"second\">2.0</build>", call("GET", "/buildBundle/BuildsMain/2.0").body.substringAfter("?>"))
        // The rename to 2.1 also sets assembleDate and colorIndex. The description "second" from
        // creation stays, as the JSON below shows.
        assertEquals(200, status("POST", "/buildBundle/BuildsMain/2.0?newName=2.1&assembleDate=3000&colorIndex=4"))
        assertEquals("{\"value\":\"2.1\",\"description\":\"second\",\"colorIndex\":4,\"assembleDate\":3000}",
            call("GET", "/buildBundle/BuildsMain/2.1", accept = "application/json").body)
        assertEquals(403, status("DELETE", "/buildBundle/BuildsMain/2.1", login = "oldRestUser"))
        assertEquals(200, status("DELETE", "/buildBundle/BuildsMain/2.1"))
        assertEquals(404, status("GET", "/buildBundle/BuildsMain/2.1"))

        assertEquals(400, status("POST", "/buildBundle/BuildsMain"))
        assertEquals(200, status("POST", "/buildBundle/BuildsMain?newName=BuildsOld"))
        // Empties the bundle before it is deleted.
        status("DELETE", "/buildBundle/BuildsOld/1.0")
        assertEquals(200, status("DELETE", "/buildBundle/BuildsOld"))
        // Renaming a bundle that was just deleted gives 404.
        assertEquals(404, status("POST", "/buildBundle/BuildsOld?newName=BuildsOther"))
    }

    @Test
    fun `the bundle service gives the URL of each bundle kind and the bean of each element kind`() {
        MemStore.transactional {
            // Each bundle is named "Service <kind>", so its URL is the kind's path segment
            // followed by the name with the space encoded as %20. The bean made for the element
            // must be of the given class and carry the element's name "v".
            fun <B : XdBundle<*>> check(bundle: B, kind: String, element: XdField, beanClass: Class<*>) {
                assertEquals("http://127.0.0.1:${TestProgram.server.port}/rest/admin/customfield/$kind/Service%20$kind", oldRestBundleService.urlOf(bundle).toString())
                val bean = oldRestBundleService.newFieldBean(element.entity) as BundleElementBean
                assertEquals(beanClass, bean.javaClass)
                assertEquals("v", bean.value)
            }
            val enums = XdEnumFieldsBundle.new { name = "Service bundle" }
            check(enums, "bundle", XdEnumField.new { name = "v"; bundle = enums }, EnumFieldBean::class.java)
            val builds = XdBuildsBundle.new { name = "Service buildBundle" }
            check(builds, "buildBundle", XdBuild.new { name = "v"; bundle = builds }, BuildBean::class.java)
            val states = XdStatesBundle.new { name = "Service stateBundle" }
            check(states, "stateBundle", XdState.new { name = "v"; bundle = states }, StateBean::class.java)
            val versions = XdProjectVersionsBundle.new { name = "Service versionBundle" }
            check(versions, "versionBundle", XdProjectVersion.new { name = "v"; bundle = versions }, ProjectVersionBean::class.java)
            val owned = XdOwnedFieldBundle.new { name = "Service ownedFieldBundle" }
            check(owned, "ownedFieldBundle", XdOwnedField.new { name = "v"; bundle = owned }, OwnedFieldBean::class.java)
            val users = XdUsersBundle.new { name = "Service userBundle" }
            // Only the URL of the user bundle is checked, as no element is made for it.
            assertEquals("http://127.0.0.1:${TestProgram.server.port}/rest/admin/customfield/userBundle/Service%20userBundle", oldRestBundleService.urlOf(users).toString())
        }
    }
}

// Stand-in for the host program's start-up of the module's persistence (the issue tracker's server is absent): what
// the host does for the module once the store is open and the Spring context is up. It registers the module's
// legacy persistent classes (*Impl, subclasses of BasePersistentClassImpl, each registers itself for its entity type
// in run()), creates the users the module relies on: the administrator "root" and the module's system user, stores
// the constants of the enum entity types, and applies the migrations (refactorings) the store has not had yet.
package jetbrains.charisma.main

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.youtrack.core.persistent.createRootUser
import jetbrains.youtrack.refactoring.RefactoringList
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.store.MemStore
import kotlin.reflect.full.companionObjectInstance
import org.springframework.context.ApplicationContext
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AssignableTypeFilter

/** The packages searched for legacy persistent classes. */
val LEGACY_CLASS_PACKAGES = arrayOf("jetbrains.charisma")

/** Call after the context is refreshed (and ServiceLocator has it), before serving requests. */
fun hostStartUp(context: ApplicationContext) {
    registerLegacyClasses(context.classLoader ?: BasePersistentClassImpl::class.java.classLoader)
    MemStore.transactional {
        PrimitiveAssociationSemantics.set(createRootUser().entity, "password", System.getProperty("root.password", "root"))
        XdCustomFieldsUser.get()
    }
    initEnumValues(context.classLoader ?: BasePersistentClassImpl::class.java.classLoader)
    applyRefactorings()
}

/** The migrations: each refactoring of the RefactoringList beans that the store has not marked applied, in a transaction. */
fun applyRefactorings() = RefactoringList.applyAllBeans { refactoring -> MemStore.transactional { refactoring() } }

/** The constants of every enum entity type (XdEnumEntity subclasses in [LEGACY_CLASS_PACKAGES]), stored at the start. */
fun initEnumValues(classLoader: ClassLoader) {
    val types = classNamesIn(LEGACY_CLASS_PACKAGES, XdEnumEntity::class.java).mapNotNull { Class.forName(it, true, classLoader).kotlin.companionObjectInstance as? XdEnumEntityType<*> }
    MemStore.transactional { types.forEach { it.initEnumValues() } }
}

/** `new XImpl().run()` for every concrete subclass X of BasePersistentClassImpl in [LEGACY_CLASS_PACKAGES]. */
fun registerLegacyClasses(classLoader: ClassLoader) {
    classNamesIn(LEGACY_CLASS_PACKAGES, BasePersistentClassImpl::class.java)
        .sorted()
        .forEach { name ->
            val impl = Class.forName(name, true, classLoader).getDeclaredConstructor().newInstance() as BasePersistentClassImpl
            impl.run()
        }
}

/** The names of the classes in [packages] (and below) that are [type] or its subclasses. */
private fun classNamesIn(packages: Array<String>, type: Class<*>): List<String> {
    val scanner = ClassPathScanningCandidateComponentProvider(false)
    scanner.addIncludeFilter(AssignableTypeFilter(type))
    return packages.flatMap { scanner.findCandidateComponents(it) }.mapNotNull { it.beanClassName }.distinct()
}

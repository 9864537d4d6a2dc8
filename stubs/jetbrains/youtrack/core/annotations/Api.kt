// Stand-in for the host's scripting-API markers (jetbrains.youtrack.core.annotations): annotations that
// describe which classes, properties and methods are exposed to workflows and plugins, and their docs.
package jetbrains.youtrack.core.annotations

enum class ApiScope { WORKFLOW, PLUGIN }

enum class Access { R, RW }

enum class ApiMpsTypes { INSTANT }

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiClass

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiDoc(val value: String)

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiDocReturns(val value: String)

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiSince(val value: String)

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiJsIgnore

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiMpsIgnore

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiMpsType(val value: ApiMpsTypes)

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiMethod(val name: String = "", val scopes: Array<ApiScope> = [])

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiPropertyAccess(val access: Access = Access.R, val scope: ApiScope)

@Retention(AnnotationRetention.RUNTIME)
annotation class ApiProperty(vararg val access: ApiPropertyAccess)

// Stand-in for the host's web API (jetbrains.youtrack.api.webr): marks a bean whose state belongs to the current
// request; in the stand-in host such beans are ordinary singletons.
package jetbrains.youtrack.api.webr

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class LocalScoped

// Stand-in for the host's REST API (jetbrains.youtrack.api.rest): marks a REST entity, property or resource as
// part of the public REST API.
package jetbrains.youtrack.api.rest

@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class RestPublic

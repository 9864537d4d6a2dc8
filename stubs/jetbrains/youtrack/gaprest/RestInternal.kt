// Stand-in for the host's gap REST framework (jetbrains.youtrack.gaprest): marks a REST property or class as
// internal (served to the host's own UI, left out of the public API).
package jetbrains.youtrack.gaprest

@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class RestInternal

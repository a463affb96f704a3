/*
 * Marker annotation for classes, kept only in source and not compiled.
 */
package app.annotation

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS)
annotation class InternalApi

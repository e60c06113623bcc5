// Stand-in for Expo's Field: marks a Record property that crosses to JavaScript.
package expo.modules.kotlin.records

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field

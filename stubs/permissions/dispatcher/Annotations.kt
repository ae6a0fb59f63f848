/*
 * Stand-in for PermissionsDispatcher's annotations (permissions.dispatcher), which no registry here
 * serves. They only mark the methods; the app's *PermissionsDispatcher.kt files are written out by
 * hand, so no annotation processor reads them.
 */
package permissions.dispatcher

/** Marks a class whose permission checks live in its *PermissionsDispatcher.kt file. */
@Target(AnnotationTarget.CLASS)
annotation class RuntimePermissions

/** Marks the method that runs once all [value] permissions are granted. */
@Target(AnnotationTarget.FUNCTION)
annotation class NeedsPermission(vararg val value: String)

/** Marks the method that runs when [value] are denied. */
@Target(AnnotationTarget.FUNCTION)
annotation class OnPermissionDenied(vararg val value: String)

/** Marks the method that runs when [value] are denied with "never ask again". */
@Target(AnnotationTarget.FUNCTION)
annotation class OnNeverAskAgain(vararg val value: String)

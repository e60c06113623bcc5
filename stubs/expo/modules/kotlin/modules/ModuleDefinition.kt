// Stand-in for Expo's module definition DSL: Name, Function with zero to three typed arguments,
// OnActivityEntersBackground and OnDestroy. It is also the host's handle on a module: call runs a
// function by name with the arguments JavaScript passed, and the two event methods fire those events.
package expo.modules.kotlin.modules

class ModuleDefinition(body: ModuleDefinition.() -> Unit) {
    var name: String? = null
        private set
    @PublishedApi internal val functions = mutableMapOf<String, (List<Any?>) -> Any?>()
    private val backgroundListeners = mutableListOf<() -> Unit>()
    private val destroyListeners = mutableListOf<() -> Unit>()

    init {
        body()
    }

    fun Name(name: String) {
        this.name = name
    }

    fun <R> Function(name: String, body: () -> R) {
        functions[name] = { body() }
    }

    // The typed forms are member extensions, so that a lambda without parameters resolves to the
    // member above rather than to the one-argument form.
    inline fun <reified P0, R> ModuleDefinition.Function(name: String, crossinline body: (P0) -> R) {
        // This is a plain checked cast, so a Double from JavaScript given to an Int parameter
        // throws ClassCastException, whereas Expo converts numbers to the declared type.
        functions[name] = { args -> body(args[0] as P0) }
    }

    inline fun <reified P0, reified P1, R> ModuleDefinition.Function(name: String, crossinline body: (P0, P1) -> R) {
        functions[name] = { args -> body(args[0] as P0, args[1] as P1) }
    }

    inline fun <reified P0, reified P1, reified P2, R> ModuleDefinition.Function(name: String, crossinline body: (P0, P1, P2) -> R) {
        functions[name] = { args -> body(args[0] as P0, args[1] as P1, args[2] as P2) }
    }

    fun OnActivityEntersBackground(body: () -> Unit) {
        backgroundListeners += body
    }

    fun OnDestroy(body: () -> Unit) {
        destroyListeners += body
    }

    /** Runs the function [name] with [args]; an unknown name is an error, as it is for JavaScript. */
    fun call(name: String, vararg args: Any?): Any? {
        val function = functions[name] ?: throw IllegalArgumentException("No function '$name' in module ${this.name}")
        return function(args.toList())
    }

    fun activityEntersBackground() = backgroundListeners.forEach { it() }

    fun destroy() = destroyListeners.forEach { it() }
}

// Stand-in for the ad SDK's creative controller, its tasks and its main-thread runnable.
package creative

import component.Startable
import kotlinx.coroutines.CoroutineScope
import parser.Action
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** The controller of a creative's named [components]; reports are recorded in order. */
class CreativeController(private val components: Map<String, Any>, val host: Host, val listener: Listener?) {
    val reports = ArrayList<String>()
    val performed = ArrayList<Pair<Int, Any>>()

    fun findComponent(name: String?): Any? = components[name]

    interface Listener {
        fun onOpenUrl()

        fun onAction(action: Action)
    }

    class Host(private val scope: CoroutineScope, context: CoroutineContext) {
        val dispatcherProvider = DispatcherProvider(context)

        fun scope() = scope
    }

    class DispatcherProvider(private val context: CoroutineContext) {
        fun get() = context
    }

    companion object {
        @JvmStatic
        fun reportMissing(controller: CreativeController, action: String, name: String?) {
            controller.reports += "$action: no component $name"
        }

        @JvmStatic
        fun reportTypeMismatch(controller: CreativeController, action: String, name: String?, type: String) {
            controller.reports += "$action: $name is not $type"
        }
    }
}

/** Kind 2 starts the [component] with [value]. */
class CreativeRunnable(private val kind: Int, private val component: Any, private val value: String?) : Runnable {
    override fun run() {
        (component as Startable).start(value)
    }
}

/** Runs operation [index] on the component named [target], or reports it missing. */
class CreativeTask(
    private val controller: CreativeController,
    private val target: String?,
    completion: Continuation<Any?>?,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val component = controller.findComponent(target)
        if (component == null) {
            CreativeController.reportMissing(controller, "task $index", target)
        } else {
            controller.performed += index to component
        }
    }
}

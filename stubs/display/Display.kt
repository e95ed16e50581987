// Stand-in for the ad SDK's display types: ad unit, impression controller and presenter.
package display

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import errors.ImpressionError
import impression.Impression
import java.io.File
import java.lang.ref.WeakReference

enum class ImpressionState { LOADING, LOADED }

class ImpressionRequest

object DisplayLogger {
    @JvmStatic
    fun error(message: String, error: Throwable?) {
        Log.e("Display", message, error)
    }
}

class Paths(val baseDir: File?)

class Storage(val paths: Paths)

class Content(val storage: Storage, val template: String?) {
    var baseUrl: String? = null
}

class Settings(val displayOnHost: Boolean)

class AdController {
    var dismissed = false

    fun dismiss() {
        dismissed = true
    }
}

class Owner(val controller: AdController)

class AdUnit(val content: Content, val settings: Settings, val owner: Owner)

class Environment(val context: Context)

class Launcher(val environment: Environment) {
    var controllerRef: WeakReference<ImpressionController>? = null
}

class ImpressionController(val launcher: Launcher) {
    var currentImpression: Impression? = null
    val failures = ArrayList<ImpressionError>()

    fun fail(request: ImpressionRequest, error: ImpressionError) {
        failures += error
    }
}

/** The view to show; created on first display. */
class ViewContent {
    var view: View? = null

    fun createView(context: Context): View? = View(context)
}

class ImpressionPresenter(
    val controller: ImpressionController,
    private val host: ViewGroup?,
    val errorDelegated: Boolean = false,
) {
    val content = ViewContent()
    val errors = ArrayList<ImpressionError>()

    fun hostView() = host

    fun onError(error: ImpressionError) {
        errors += error
    }

    fun attach(host: ViewGroup, view: View) {
        host.addView(view)
    }
}

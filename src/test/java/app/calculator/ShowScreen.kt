/*
 * Sets up the activity and drains the main looper so layout is done before any view is read, then
 * walks the visible view tree for text and draws the decor view at its laid-out size into a
 * bitmap.
 */
package app.calculator

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric, prints the texts its screen shows and writes the screen to
 * target/screen.png (see README.md). It is not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowScreen {

  @Test
  fun show() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    println("== " + activity.title)
    print(activity.window.decorView, "")
    val root = activity.window.decorView
    // Relies on setup() and the idle having laid out the decor view, because a zero width or
    // height would make createBitmap throw.
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(android.graphics.Canvas(bitmap))
    File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("== wrote target/screen.png")
  }

  /**
   * A hidden or gone view is skipped together with its whole subtree, and each level indents two
   * more spaces. A hint goes in brackets, so text "5" with hint "Days" prints as "5 (Days)".
   */
  private fun print(view: View, indent: String) {
    if (view.visibility != View.VISIBLE) return
    val hint = (view as? TextView)?.hint?.let { " ($it)" } ?: ""
    if (view is TextView && (view.text.isNotEmpty() || hint.isNotEmpty())) println("$indent${view.text}$hint")
    if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
  }
}

/*
 * Exercises the library's Android UI and lifecycle extensions under Robolectric: error dialogs,
 * keyboard hiding, view sizing and visibility, drawable colors, auto-scrolling lists, HTML text,
 * intent extras, LiveData observing and ViewModel creation and launch. Each test builds a real
 * AppCompatActivity with an AppCompat theme. Where an effect is posted to the main looper instead
 * of applied at once, the test idles the looper before checking.
 */
package cx.d1.altusdk.core.extensions

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.os.Looper
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cx.d1.altusdk.core.R
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A fragment whose view is a plain EditText, which gives hideKeyboard a view to hide the keyboard
 * from.
 */
class EditTextFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        EditText(inflater.context)
}

/**
 * Takes a constructor argument, so it needs viewModelFactory to be created.
 */
class NamedViewModel(val name: String) : ViewModel()

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {

    private fun activity(intent: Intent? = null): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java, intent)
        // The theme is set before setup because AppCompatActivity requires an AppCompat theme when
        // it is created.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        return controller.setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun dialogShowsTheMessageAndItsOkButtonDismissesItThenCallsOnDismiss() {
        val activity = activity()
        var showingWhenDismissed: Boolean? = null

        // The callback records whether the dialog was still showing when it ran, which shows that
        // it runs after dismissal.
        activity.showDialogError("Something failed") {
            showingWhenDismissed = ShadowDialog.getLatestDialog().isShowing
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Something failed", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.OK), ok.text.toString())

        ok.performClick()
        // Dialog dismiss callbacks go through the main looper, so idling lets this one run before
        // the check.
        idle()
        assertEquals(false, showingWhenDismissed)
    }

    @Test
    fun hideKeyboardHidesTheSoftInputAndAFragmentWithoutAViewDoesNothing() {
        val activity = activity()
        val fragment = EditTextFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val keyboard = shadowOf(inputMethodManager)

        inputMethodManager.showSoftInput(fragment.view, 0)
        // A fragment that was never added has no view, so hideKeyboard does nothing and the
        // keyboard stays visible.
        Fragment().hideKeyboard()
        assertTrue(keyboard.isSoftInputVisible)
        fragment.hideKeyboard()
        assertFalse(keyboard.isSoftInputVisible)

        inputMethodManager.showSoftInput(fragment.view, 0)
        // The activity variant takes the view whose window the keyboard is hidden from.
        activity.hideKeyboard(fragment.requireView())
        assertFalse(keyboard.isSoftInputVisible)
    }

    /**
     * xhdpi gives a density of 2, which the expected pixel values below rely on.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    fun viewHelpersAtDensityTwo() {
        val activity = activity()
        val view = View(activity)
        activity.setContentView(view)

        // The setter puts 20 px on all four sides for 10, and the getter converts back to 10.
        view.padding = 10f
        assertEquals(listOf(20, 20, 20, 20), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
        assertEquals(10f, view.padding)
        view.gone()
        assertEquals(View.GONE, view.visibility)
        view.invisible()
        assertEquals(View.INVISIBLE, view.visibility)
        view.show()
        assertEquals(View.VISIBLE, view.visibility)
        // Here dp and sp divide by the density: 100 gives 50, the reverse of the padding setter.
        assertEquals(listOf(50, 50), listOf(100.dp, 100.sp))
        assertEquals(Color.BLACK, android.R.color.black.color(activity))
        assertNotNull(android.R.drawable.ic_delete.getDrawable(activity))

        var changes = 0
        // The height change is laid out while idling, before the listener is added, so only the
        // explicit dispatch below is counted.
        view.layoutParams = view.layoutParams.apply { height = 10 }
        idle()
        view.observerLayoutChange { changes++ }
        view.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(1, changes)

        // Each drawable's color is read back through its own API: a color state list, the paint,
        // and the color field.
        val gradient = GradientDrawable().apply { overrideColor(Color.RED) }
        val shape = ShapeDrawable().apply { overrideColor(Color.GREEN) }
        val color = ColorDrawable().apply { overrideColor(Color.BLUE) }
        assertEquals(listOf(Color.RED, Color.GREEN, Color.BLUE), listOf(gradient.color!!.defaultColor, shape.paint.color, color.color))
    }

    @Test
    fun autoScrollShowsTheLastInsertedItem() {
        val activity = activity()
        val items = MutableList(5) { "item $it" }
        val recyclerView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 100 }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as TextView).text = items[position]
                }
                override fun getItemCount() = items.size
            }
        }
        activity.setContentView(recyclerView)
        // autoScroll is attached before the insert, so the insertion itself is expected to scroll
        // the list.
        recyclerView.autoScroll()

        repeat(30) { items.add("new $it") }
        recyclerView.adapter!!.notifyItemRangeInserted(5, 30)
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 320, 400)

        // 35 items of 100 px in a 400 px list; once scrolled to the end, the last visible position
        // is 34.
        assertEquals(34, (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
    }

    @Test
    fun textAndDataHelpers() {
        // The b tag becomes one StyleSpan, and the markup is dropped from the text.
        val html = "<b>bold</b> text".toHtmlFormat()
        assertEquals("bold text", html.toString())
        assertEquals(1, html.getSpans(0, html.length, StyleSpan::class.java).size)

        val activity = activity(Intent().putExtra("count", 3))
        // A value of another type or a missing key gives null instead of throwing.
        val count by activity.extra<Int>("count")
        val wrongType by activity.extra<String>("count")
        val missing by activity.extra<Int>("missing")
        assertEquals(listOf(3, null, null), listOf(count, wrongType, missing))

        val seen = mutableListOf<String>()
        val liveData = MutableLiveData<String>()
        liveData.noNullObserver(activity) { seen.add(it) }
        // The null value is skipped; only non-null values reach the callback.
        liveData.value = null
        liveData.value = "shown"
        assertEquals(listOf("shown"), seen)

        val viewModel = ViewModelProvider(activity, viewModelFactory { NamedViewModel("made") }).get(NamedViewModel::class.java)
        assertEquals("made", viewModel.name)
        val launched = CompletableFuture<String>()
        viewModel.launch { launched.complete(Thread.currentThread().name) }
        // The block runs on a Dispatchers.Default worker, whose thread names start with
        // DefaultDispatcher.
        assertTrue(launched.get(5, TimeUnit.SECONDS).startsWith("DefaultDispatcher"))
    }
}

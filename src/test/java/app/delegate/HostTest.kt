/*
 * Runs the adapter's host-facing paths under Robolectric: a content provider query through a
 * provider client, a window layout listener registered and removed through a proxied Consumer, and
 * audio attributes built from settings.
 */
package app.delegate

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentProviderClient
import android.content.ContentValues
import android.database.MatrixCursor
import android.media.AudioAttributes
import android.net.Uri
import app.audio.AudioSettings
import app.shared.SharedCallback
import java.util.function.Consumer
import kotlin.jvm.internal.ClassReference
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Answers any query with one row holding the selection string and the first selection argument, so
 * a test can see what the adapter passed.
 */
class FontProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
        MatrixCursor(arrayOf("selection", "arg")).apply { addRow(arrayOf(selection, selectionArgs?.get(0))) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}

/**
 * Keeps registered consumers in a list; removal relies on the consumer's equals, which the proxy
 * answers by identity.
 */
class WindowComponent {
    val consumers = ArrayList<Consumer<Any?>>()

    fun addWindowLayoutInfoListener(activity: Activity, consumer: Consumer<Any?>) {
        consumers.add(consumer)
    }

    fun removeWindowLayoutInfoListener(consumer: Consumer<Any?>) {
        consumers.remove(consumer)
    }
}

@RunWith(RobolectricTestRunner::class)
class HostTest {
    private val fonts = Uri.parse("content://fonts/roboto")

    @Test
    fun queryGoesThroughProviderClient() {
        // Registers the provider under the authority fonts, the one in the content URI.
        Robolectric.setupContentProvider(FontProvider::class.java, "fonts")
        val adapter = DelegateAdapter(RuntimeEnvironment.getApplication(), fonts)
        val cursor = adapter.query(fonts, null, arrayOf("Roboto"))!!
        cursor.moveToFirst()
        // The adapter turns the selection arguments into the selection query = ?.
        assertEquals(listOf("query = ?", "Roboto"), listOf(cursor.getString(0), cursor.getString(1)))
        adapter.close()
        // close releases the provider client held as the target, and the type read back is 2.
        assertTrue(shadowOf(adapter.target as ContentProviderClient).isReleased)
        assertEquals(2, adapter.getProviderType())
    }

    @Test
    fun queryWithoutProviderGivesNull() {
        // No provider is registered for fonts here, so the query gives null and close still runs.
        val adapter = DelegateAdapter(RuntimeEnvironment.getApplication(), fonts)
        assertNull(adapter.query(fonts, null, null))
        adapter.close()
    }

    @Test
    fun windowLayoutListenerDeliversUntilUnregistered() {
        val component = WindowComponent()
        val received = ArrayList<Any?>()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // The class reference makes the proxy cast each value to String before the callback gets
        // it.
        val subscription = DelegateAdapter(javaClass.classLoader!!)
            .registerWindowLayoutListener(component, ClassReference(String::class.java), activity, SharedCallback { received.add(it) })
        component.consumers.single().accept("layout")
        assertEquals(listOf("layout"), received)
        // unregister finds the same proxy in the list because equals compares by identity.
        subscription.unregister()
        assertTrue(component.consumers.isEmpty())
    }

    @Test
    fun audioAttributesCarryEverySetting() {
        val settings = AudioSettings(
            AudioAttributes.CONTENT_TYPE_SPEECH,
            AudioAttributes.FLAG_AUDIBILITY_ENFORCED,
            AudioAttributes.USAGE_ALARM,
            AudioAttributes.ALLOW_CAPTURE_BY_SYSTEM,
            AudioAttributes.SPATIALIZATION_BEHAVIOR_NEVER
        )
        // The target of an adapter built from settings is the AudioAttributes carrying all five
        // values, including capture policy and spatialization behavior.
        val attributes = DelegateAdapter(settings).target as AudioAttributes
        assertEquals(
            listOf(settings.contentType, settings.flags, settings.usage, settings.capturePolicy, settings.spatialBehavior),
            listOf(attributes.contentType, attributes.flags, attributes.usage, attributes.allowedCapturePolicy, attributes.spatializationBehavior)
        )
    }
}

/*
 * Runs DelegatingAdapter in several roles, along with helper classes, under Robolectric, and
 * asserts exact values, how state levels rank, set contents and object identity.
 */
package app.work2

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import app.constraints.getActiveNetworkState
import app.scan.FirstNonDefaultLambda
import app.scan.FlowWrapper
import app.scan.Key
import app.scan.KeyConstants
import app.scan.TaskLambda
import app.ui.MapLifecycleDelegate
import com.google.android.gms.maps.SupportMapFragment
import imageheader.EndOfStreamException
import inject.InstanceHolder
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import lifecycle.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.FileCacheRegistry
import support.MapDelegate
import workstate.BlockedState
import workstate.FailedState
import workstate.StateConstants
import java.io.ByteArrayInputStream
import java.io.File

/** DelegatingAdapter's library roles, app/scan, app/constraints, IdAndState and MapLifecycleDelegate do what their code says. */
@RunWith(RobolectricTestRunner::class)
class LibraryInternalsTest {
    @Test
    fun imageHeaderReader() {
        val reader = DelegatingAdapter(ByteArrayInputStream(byteArrayOf(0x12, 0x34, 1, 2, 3, 4, 5, 6)))
        // 0x12 then 0x34 combine big-endian into 0x1234, which is 4660.
        assertEquals(0x1234, reader.readUnsignedShort())
        assertEquals(2L, reader.skipBytes(2L))
        val buffer = ByteArray(10)
        // Asks for 10 bytes but gets the 4 that remain, 3 to 6; the count returned is what was
        // actually read.
        assertEquals(4, reader.readBytes(10, buffer))
        try {
            // Nothing remains, so readByte must throw EndOfStreamException; otherwise the next
            // line fails the test.
            reader.readByte()
            throw AssertionError("expected end of stream")
        } catch (e: EndOfStreamException) {
        }
    }

    @Test
    fun workStateReducerAndPackageNameProvider() {
        // Built with 18, the adapter starts at the shared initial state instance.
        val adapter = DelegatingAdapter(18)
        assertSame(StateConstants.initial, adapter.getWorkState())
        adapter.updateState(BlockedState(2))
        // A lower level after 2 leaves level 2 in place, and level 3 then replaces it, so the
        // highest blocked level wins.
        adapter.updateState(BlockedState(1))
        assertEquals(2, adapter.getWorkState()!!.level)
        adapter.updateState(BlockedState(3))
        assertEquals(3, adapter.getWorkState()!!.level)
        val context = RuntimeEnvironment.getApplication() as Context
        assertEquals(context.packageName, DelegatingAdapter(InstanceHolder(context)).get())
    }

    @Test
    fun idAndStateAndNetworkState() {
        val state = IdAndState()
        state.id = "work-1"
        state.state = 1
        // State 1 prints as ENQUEUED, the first WorkInfo.State.
        assertEquals("IdAndState(id=work-1, state=ENQUEUED)", state.toString())
        // Two fresh instances must be equal and hash alike for the set lookup to succeed.
        assertTrue(hashSetOf(IdAndState()).contains(IdAndState()))
        val context = RuntimeEnvironment.getApplication() as Context
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Expects the test environment to report a connected active network.
        assertTrue(cm.getActiveNetworkState().isConnected)
    }

    @Test
    fun coordinatorInsetsReachAChildsBehavior() {
        val context = RuntimeEnvironment.getApplication() as Context
        val layout = CoordinatorLayout(context)
        var got: WindowInsetsCompat? = null
        // The child needs fitsSystemWindows and a behavior to receive insets from the layout.
        layout.addView(View(context).apply { fitsSystemWindows = true }, CoordinatorLayout.LayoutParams(1, 1).apply {
            behavior = object : CoordinatorLayout.Behavior<View>() {
                override fun onApplyWindowInsets(parent: CoordinatorLayout, child: View, insets: WindowInsetsCompat) = insets.also { got = it }
            }
        })
        val insets = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build()
        DelegatingAdapter(layout).onApplyWindowInsets(layout, insets)
        // assertSame requires the very same insets object to reach the behavior unchanged.
        assertSame(insets, got)
    }

    @Test
    fun flowsAndTasks() = runBlocking {
        val blocked = Key()
        // Of a KeyConstants.DEFAULT flow and a new Key flow, only the new Key comes out, so
        // DEFAULT values are dropped.
        val combined = FlowWrapper<Key?>(arrayOf(flowOf<Key?>(KeyConstants.DEFAULT), flowOf<Key?>(blocked)), 0)
        assertEquals(listOf<Key?>(blocked), combined.toList())
        assertEquals(listOf(1, 2), FlowWrapper<Int> { emit(1); emit(2) }.toList())
        assertEquals(listOf<Any?>("a"), FlowWrapper<Any?>(flowOf<Any?>("a"), 1).toList())

        val file = File("/tmp/x.preferences_pb")
        // Registers the path while holding the lock, as shared access requires.
        synchronized(FileCacheRegistry.lock) { FileCacheRegistry.files.add(file.absolutePath) }
        TaskLambda(file, 6).invoke()
        // Kind 6 must remove that path, which leaves the set empty.
        assertTrue(FileCacheRegistry.files.isEmpty())
        // Kind 7 returns the supplied file's absolute form, and kind 9 returns the block's value
        // as it is.
        assertEquals(file.absoluteFile, TaskLambda({ file }, 7).invoke())
        assertEquals("v", TaskLambda({ "v" }, 9).invoke())
    }

    @Test
    fun mapLifecycleRunsQueuedRequestsOnceTheDelegateExists() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val helper = MapLifecycleDelegate()
        // Activity, fragment and listener list are all assigned before onCreate, the order this
        // test relies on.
        helper.activity = activity
        helper.mapFragment = SupportMapFragment()
        helper.mapInitializedListeners = ArrayList<Any>()
        var ran = 0
        helper.onCreate(null, object : Request {
            override fun getState() = 1
            override fun run() {
                ran++
            }
        })
        // The queued request ran exactly once during onCreate, and a MapDelegate now exists.
        assertEquals(1, ran)
        assertTrue(helper.mapDelegate is MapDelegate)
    }
}

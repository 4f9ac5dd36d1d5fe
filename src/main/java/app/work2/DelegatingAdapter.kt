/*
 * Wraps one object in [delegate] and implements many unrelated callback interfaces by casting that
 * object to whatever type each callback needs, so the constructor that was used decides which
 * methods can run without a ClassCastException. Constructors either store the given object or
 * build one from their arguments, such as a gesture detector, an atomic flag, a content-info
 * builder, a posting executor, a node provider, a state holder, a throttle timer or a main-looper
 * handler. Callbacks then read or change that object. Examples are applying window insets to a
 * coordinator layout, routing bottom-navigation clicks, showing map marker dialogs, reading bytes
 * from a stream and updating a work state with compare-and-set. The delegate is the only state the
 * callbacks share.
 */
package app.work2

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import accessibility.NodeProvider
import accessibility.NodeProviderApi26
import accessibility.NodeProviderLegacy
import lifecycle.Request
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.view.ContentInfo
import android.view.GestureDetector
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnTokenCanceledListener
import com.google.android.gms.tasks.Task
import binder.RemoteService
import binding.ListenerBinder
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dravatix.DatingFragment
import com.dravatix.NavHome
import com.dravatix.R
import androidx.core.view.ContentInfoCompat
import compat.ItemCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import contentinfo.ContentInfoApi
import decoding.ResourceDecoder
import decoding.ResourceKey
import app.ui.MapLifecycleDelegate
import executor.PostingExecutor
import app.navigation.navigationHolder
import imageheader.EndOfStreamException
import imageheader.InputReader
import inject.InstanceHolder
import layout.drawStatusBarBackground
import layout.lastInsets
import loading.AssetFetcher
import loading.ResourceCallback
import loading.ResourceLoader
import loading.ThrottleTimer
import com.google.android.gms.maps.model.Marker
import markers.MarkerClickHandler
import maps.MapController
import androidx.appcompat.view.menu.MenuBuilder
import menu.MenuPresenter
import com.android.volley.Response
import providers.ValueProvider
import remote.RemoteCallbacks
import remote.RemoteStub
import responses.ResponseTask
import stateflow.StateHolder
import storage.CorruptionHandler
import text.StringUtils
import symbols.FlowSymbols
import text.TextViewHelper
import app.dating.ActionLambda
import app.dating.ClickHandler
import app.dating.DialogButtonListener
import app.dating.ExploreFragment
import app.dating.FcmTokenListener
import app.dating.MapMarkerItem
import app.dating.NearbyUsersFragment
import app.dating.ProfileEditFragment
import app.dating.ProfileFragment
import workstate.BlockedState
import workstate.CancelledState
import workstate.FailedState
import workstate.StateConstants
import workstate.WorkState
import support.MapDelegate
import app.dating.UserQueryRequest
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/** Shared implementation of many callbacks; each one works on the object held in [delegate]. */
class DelegatingAdapter : OnApplyWindowInsetsListener, NodeProvider, ListenerBinder, MarkerClickHandler,
    MenuPresenter, OnCompleteListener<Any?>, ItemCallback, ValueProvider, OnTokenCanceledListener, ResourceLoader, ResourceCallback,
    InputReader {

    /**
     * Set exactly once by whichever constructor runs and never reassigned afterwards. Most methods
     * cast it to their own expected type, so calling a method that does not match the chosen
     * constructor throws ClassCastException.
     */
    @JvmField
    val delegate: Any

    /**
     * This is the generic form: the caller picks the object, and with it the callbacks that can be
     * used safely.
     */
    constructor(delegate: Any) {
        this.delegate = delegate
    }

    constructor(context: Context, listener: GestureDetector.OnGestureListener) {
        this.delegate = GestureDetector(context, listener, null)
    }

    constructor(value: Boolean) {
        this.delegate = AtomicBoolean(value)
    }

    constructor(data: ClipData, flags: Int) {
        // Holds the builder returned by ContentInfoApi, which setExtras, setLinkUri, setFlags and
        // buildContentInfo later cast to ContentInfo.Builder.
        this.delegate = ContentInfoApi.createBuilder(data, flags)
    }

    constructor(view: TextView) {
        this.delegate = TextViewHelper(view)
    }

    //Database Constructor
    constructor(delegate: WorkDatabase) {
        this.delegate = delegate
    }

    //Database Constructor
    constructor(delegate: WorkDatabase_Impl) {
        this.delegate = delegate
        EntityAdapter(delegate, 3)
    }

    //Handler constructor
    constructor(handler: Handler) {
        // Wraps the handler so that deliverResponse can hand response tasks to it through execute.
        delegate = PostingExecutor(handler, 1)
    }

    /**
     * Chooses the delegate by code. 14 builds a node provider that receives this adapter, and 18
     * builds a state holder that starts at StateConstants.initial, as used by getWorkState and
     * updateState. 26 builds a throttle timer with 500L, and any other value builds a handler on
     * the main looper.
     */
    constructor(type: Int) {
        when(type){
            14 -> delegate = if (Build.VERSION.SDK_INT >= 26) NodeProviderApi26(this) else NodeProviderLegacy(this)
            18 -> delegate = StateHolder(StateConstants.initial)
            26 -> this.delegate =
                ThrottleTimer(500L)
            else -> {
                val handler: Handler
                val looper = Looper.getMainLooper()
                // Handler.createAsync exists only from API 28. Older releases reach the
                // three-argument Handler constructor through reflection instead, passing a null
                // callback and true.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = Handler.createAsync(looper)
                } else {
                    try {
                        val constructor = Handler::class.java.getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.javaPrimitiveType
                        )
                        handler = constructor.newInstance(looper, null, true)
                    } catch (e: IllegalAccessException) {
                        // If the constructor cannot be found, accessed or instantiated, a plain
                        // Handler on the main looper is stored. The early return is needed because
                        // delegate is already assigned and the final assignment below must not run
                        // again.
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        delegate = Handler(looper)
                        return
                    } catch (e: InstantiationException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        delegate = Handler(looper)
                        return
                    } catch (e: NoSuchMethodException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        delegate = Handler(looper)
                        return
                    } catch (e: InvocationTargetException) {
                        // An exception thrown inside the constructor itself is not treated as a
                        // missing constructor. A RuntimeException or Error cause is rethrown
                        // unwrapped, and any other cause is wrapped in a RuntimeException.
                        val cause = e.cause
                        if (cause is RuntimeException) {
                            throw cause
                        } else {
                            if (cause is Error) {
                                throw cause
                            } else {
                                throw RuntimeException(cause)
                            }
                        }
                    }
                }
                this.delegate = handler
            }
        }
    }

    /**
     * Acts only when the insets differ from the ones last stored on the layout, so dispatching the
     * same insets again causes no redraw or relayout. The original insets are returned either way,
     * never the copy the behaviors consumed.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        var drawStatusBar: Boolean
        val layout: CoordinatorLayout = this.delegate as CoordinatorLayout
        if (layout.lastInsets != insets) {
            layout.lastInsets = insets
            val top = insets.systemWindowInsetTop
            // The status bar background is drawn only for a positive top inset. For example, a top
            // inset of 24 turns it on, while 0 turns it off.
            drawStatusBar = false
            if (top > 0) {
                drawStatusBar = true
            }
            layout.drawStatusBarBackground = drawStatusBar
            // The layout skips drawing only when it has neither a status bar background to paint
            // nor a background drawable of its own.
            layout.setWillNotDraw(!drawStatusBar && layout.background == null)
            var impl = insets
            // Children that fit system windows receive the insets through their behavior, in child
            // order, and each behavior sees the result left by the previous one. Children without
            // a behavior are passed over, and the loop stops as soon as a behavior returns
            // consumed insets, so later children get nothing.
            if (!impl.isConsumed()) {
                val childCount = layout.childCount
                for (i in 0 until childCount) {
                    val child = layout.getChildAt(i)
                    if (child.fitsSystemWindows) {
                        val params = child.layoutParams as CoordinatorLayout.LayoutParams
                        val behavior = params.behavior
                        if (behavior != null && behavior.onApplyWindowInsets(layout, child, impl).also { impl = it }.isConsumed()) {
                            break
                        }
                    }
                }
            }
            // A relayout is requested whenever the insets changed, even if no child consumed them.
            layout.requestLayout()
        }
        return insets
    }

    override fun onMenuModeChange(menu: MenuBuilder) {}

    // Returns true only when the selected item was not opened.
    override fun onNavigationItemSelected(menu: MenuBuilder?, item: MenuItem): Boolean {
        // With no navigation holder attached, the selection is ignored and false is returned.
        val listener = (this.delegate as BottomNavigationView).navigationHolder
        return if (listener != null) {
            val home: NavHome = (listener as FcmTokenListener).activity
            // The match counter is hidden on every selection before the item id is checked,
            // including selections that end up denied or unknown.
            home.findViewById<TextView>(R.id.textViewMatchCounter).visibility = View.GONE
            when (item.itemId) {
                R.id.nav_explore           -> home.openFragment(ExploreFragment(), "Nearby")
                R.id.nav_map               -> home.openFragment(NearbyUsersFragment(), "Map")
                R.id.chatFragment          -> home.openFragment(ProfileFragment(), "Chat")
                R.id.datingFragment        -> {
                    // Dating opens only when the status_dating_toggle flag in the UserProfile
                    // preferences is true. A missing key counts as false, so such a profile gets
                    // the Access Denied dialog instead.
                    val prefs = home.getSharedPreferences("UserProfile", Context.MODE_PRIVATE)
                    val isDatingActive = prefs.getBoolean("status_dating_toggle", false)
                    if (isDatingActive) {
                        home.openFragment(DatingFragment(), "Dating")
                    } else {
                        AlertDialog.Builder(home)
                            .setTitle("Access Denied")
                            .setMessage("You need to enable Dating Access in your Profile to use this feature.")
                            .setPositiveButton("OK", DialogButtonListener(4))
                            .show()
                        return true
                    }
                }
                R.id.profileFragment       -> home.openFragment(ProfileEditFragment(), "Profile")
                else                      -> return true
            }
            // This is reached only by the branches that called openFragment.
            false
        } else false
    }

    /**
     * Looks up the clicked marker's item in the manager's marker map and shows an info dialog
     * inflated from the fragment's layout. It returns true whenever a marker listener exists, even
     * if the fragment is detached and no dialog appears, and false when there is no listener.
     */
    override fun showMarkerDialog(marker: Marker): Boolean {
        val controller: MapController = this.delegate as MapController
        val listener = controller.markerListener
        if (listener != null) {
            val item = (controller.markerManager.markerMap as HashMap<*, *>)[marker] as MapMarkerItem?
            val fragment: NearbyUsersFragment = listener.fragment
            // Inflating the view and reading colors need an attached fragment with a context, so a
            // detached fragment shows nothing.
            if (fragment.isAdded && fragment.context != null) {
                val marker = item!!
                val view = fragment.layoutInflater.inflate(R.layout.dialog_marker_info, null)
                view.setBackgroundColor(fragment.requireContext().getColor(android.R.color.white))
                val titleView = view.findViewById<TextView>(R.id.textViewMarkerTitle)
                val descriptionView = view.findViewById<TextView>(R.id.textViewMarkerDescription)
                val avatarView = view.findViewById<ImageView>(R.id.imageViewMarkerAvatar)
                val messageButton = view.findViewById<ImageView>(R.id.imageViewMarkerMessage)
                titleView.text = marker.userName
                descriptionView.text = marker.description
                // Messaging is enabled only for user names already in the fragment's chat list.
                // Otherwise the button is disabled and dimmed to alpha 0.3.
                val canMessage = fragment.chatUsers.contains(marker.userName)
                if (canMessage) {
                    messageButton.isEnabled = true
                    messageButton.alpha = 1.0f
                } else {
                    messageButton.isEnabled = false
                    messageButton.alpha = 0.3f
                }
                val avatar = marker.avatar
                if (avatar != null) {
                    avatarView.setImageBitmap(avatar)
                } else {
                    // Without a cached bitmap, the avatar is requested by user name, with a
                    // callback that is given the fragment and avatarView.
                    fragment.loadAvatar(marker.userName, ActionLambda(1, fragment, avatarView))
                }
                val dialog: Dialog = AlertDialog.Builder(fragment.requireContext()).setView(view).create()
                dialog.setCancelable(true)
                dialog.show()
                val message = "Local user: '" + fragment.localUser + "', Marker user: '" + marker.userName + "'"
                println(message)
                // The marker name is trimmed, and both names are lowercased with Locale.ROOT so
                // that results do not depend on the device locale. For example, a marker name of
                // "Ann " matches a local user "ann".
                val trimmed = StringUtils.trim(marker.userName).toString()
                val markerUser =
                    trimmed.lowercase(Locale.ROOT)
                val localUser = fragment.localUser.lowercase(Locale.ROOT)
                // This self check runs after the chat-list check and overrides it, so the local
                // user's own marker never gets a click listener, even when that name is in the
                // chat list.
                if (markerUser == localUser) {
                    messageButton.isEnabled = false
                    messageButton.alpha = 0.3f
                } else {
                    messageButton.setOnClickListener(ClickHandler(2, fragment, marker))
                }
                val window: Window? = dialog.window
                window?.setBackgroundDrawableResource(android.R.color.white)
                dialog.show()
            }
            return true
        }
        return false
    }

    /**
     * Counts the latch down once for each completed task, whether it succeeded, failed or was
     * cancelled, so a thread waiting on the latch is released when the task finishes.
     */
    override fun onComplete(result: Task<Any?>) {
        (this.delegate as CountDownLatch).countDown()
    }

    /**
     * Forwards the cancellation to the remote side as transaction code 2 with flag 1 and no reply
     * parcel. The parcel is recycled even if transact throws, and a RemoteException is ignored.
     */
    override fun onCanceled() {
        val callbacks = this.delegate as RemoteCallbacks
        try {
            val service: RemoteService = callbacks as RemoteStub
            val parcel = service.obtainParcel()
            try {
                service.remote.transact(2, parcel, null, 1)
            } finally {
                parcel.recycle()
            }
        } catch (e: RemoteException) {
        }
    }

    /**
     * Returns how many bytes were actually skipped, and returns 0 for a negative total. When skip
     * makes no progress, a single read tells a stall from the end of the stream: a byte read
     * counts as one skipped, and -1 stops the loop. For example, total 10 with 4 bytes left: skip
     * returns 4, then 0, then read returns -1, leaving 6 remaining, so 10 - 6 = 4 is returned.
     */
    override fun skipBytes(total: Long): Long {
        var step: Long
        if (total < 0L) {
            return 0L
        }
        var remaining = total
        while (remaining > 0L) {
            val stream: InputStream = this.delegate as InputStream
            val skipped = stream.skip(remaining)
            if (skipped <= 0L) {
                step = 1L
                if (stream.read() != -1) {
                    remaining -= step
                } else {
                    break
                }
            } else {
                step = skipped
                remaining -= step
            }
        }
        return total - remaining
    }

    /**
     * Loops because a single read may return fewer bytes than asked for. The buffer is filled from
     * index 0, and the result can be short at the end of the stream. For example, a length of 8
     * with 3 bytes left returns 3, with 0 bytes left it throws EndOfStreamException, and a length
     * of 0 returns 0 without reading.
     */
    override fun readBytes(length: Int, buffer: ByteArray): Int {
        var offset = 0
        var count = 0
        while (offset < length) {
            count = (this.delegate as InputStream).read(buffer, offset, length - offset)
            if (count == -1) {
                break
            }
            offset += count
        }
        if (offset == 0 && count == -1) {
            throw EndOfStreamException()
        }
        return offset
    }

    /**
     * Provides the package name of the held Context, and throws if it is null so that a non-null
     * provider never yields null.
     */
    override fun get(): Any {
        return ((this.delegate as InstanceHolder).instance as Context).packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }

    override fun createFetcher(request: MultiModelLoaderFactory): ModelLoader<Uri, Any> {
        // Builds an asset fetcher over the held AssetManager and passes this adapter in, whose
        // createDataFetcher returns a StreamAssetPathFetcher for a given asset path.
        return AssetFetcher(0, this.delegate as AssetManager, this)
    }

    /**
     * setExtras, setLinkUri and setFlags all change the builder made by the ClipData constructor.
     * Their values show up only in content built afterwards by buildContentInfo.
     */
    override fun setExtras(extras: Bundle) {
        ContentInfoApi.setExtras(delegate as ContentInfo.Builder, extras)
    }

    override fun setLinkUri(linkUri: Uri?) {
        ContentInfoApi.setLinkUri(delegate as ContentInfo.Builder, linkUri)
    }

    /**
     * InputStream.read yields 0 to 255 or -1, so the Short returned here is never negative. The
     * end of the stream is reported by throwing EndOfStreamException rather than returning -1.
     */
    override fun readByte(): Short {
        val read = (this.delegate as InputStream).read()
        if (read == -1) {
            throw EndOfStreamException()
        }
        return read.toShort()
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi.setFlags(this.delegate as ContentInfo.Builder, flags)
    }

    override fun buildContentInfo(): ContentInfoCompat {
        // Builds the platform ContentInfo from the builder's current values and wraps it in the
        // compat type.
        return ContentInfoCompat.toContentInfoCompat((delegate as ContentInfo.Builder).build())
    }

    override fun createDataFetcher(assetManager: AssetManager, str: String): com.bumptech.glide.load.data.DataFetcher<*> {
        return com.bumptech.glide.load.data.StreamAssetPathFetcher(assetManager, str)
    }

    /**
     * Takes the key and request held by the CorruptionHandler and builds a decoder from them.
     */
    override fun createDecoder(): Any {
        val handler = this.delegate as CorruptionHandler
        return ResourceDecoder(handler.key as ResourceKey, handler.request as UserQueryRequest)
    }

    fun onTransact(code: Int, data: Int, reply: Bundle?): Boolean {
        return false
    }

    fun getItemFragment(position: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    fun getFallbackFragment(position: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    /**
     * Reads the holder's state through its field updater. The FlowSymbols.NULL marker stands for a
     * stored null and is turned back into a Kotlin null.
     */
    fun getWorkState(): WorkState? {
        val holder = delegate as StateHolder

        val nullSymbol = FlowSymbols.NULL
        val value = StateHolder.stateUpdater.get(holder)
        if (value === nullSymbol) return null
        return value as WorkState?
    }

    // Compare-and-set loop: retries until the new state is stored without a concurrent change.
    fun updateState(newState: WorkState) {
        var holder: StateHolder
        var update: Any?
        var expected: Any?
        while (true) {
            holder = this.delegate as StateHolder

            // Reads the current value and maps the NULL marker to null, in the same way as
            // getWorkState.
            update = FlowSymbols.NULL
            expected = StateHolder.stateUpdater.get(holder)
            if (expected === update) {
                expected = null
            }
            val prevState = expected as WorkState?

            val finalState = when {
                // Cancelled and initial states accept any new state. A blocked state keeps
                // whichever state has the higher level, so level 2 stays against a new level 1 but
                // gives way to a new level 3. A failed state never changes, and any other previous
                // state throws.
                prevState is CancelledState -> newState
                prevState == StateConstants.initial -> newState
                prevState is BlockedState -> if (newState.level > prevState.level) newState else prevState
                prevState is FailedState -> prevState
                else -> throw NoWhenBranchMatchedException()
            }

            // compareAndSet needs the exact stored object, so a null state is mapped back to the
            // NULL marker. If another thread changed the state in the meantime, the call fails and
            // the loop recomputes from the new value.
            val curr: Any = prevState ?: update

            val next: Any? = if (finalState != null) {
                finalState
            } else {
                update
            }
            if (holder.compareAndSet(curr, next)) {
                break
            }
        }
    }

    override fun readUnsignedShort(): Int {
        // Combines two bytes in big-endian order, with the first byte shifted left by 8. For
        // example, the bytes 1 then 2 give 256 + 2 = 258.
        return readByte().toInt() shl 8 or readByte().toInt()
    }

    /**
     * The map delegate is stored first so the queued requests can use it when they run. The
     * requests run in queue order, then the queue is emptied and the saved state is dropped.
     */
    fun onDelegateCreated(value: MapDelegate) {
        val holder = this.delegate as MapLifecycleDelegate
        holder.mapDelegate = value
        val it = (holder.awaitingDelegateCreation as LinkedList<*>).iterator()
        while (it.hasNext()) {
            (it.next() as Request).run()
        }
        (holder.awaitingDelegateCreation as LinkedList<*>).clear()
        holder.savedState = null
    }

    /**
     * Marks the request as delivered and adds the post-response marker before posting. The
     * ResponseTask with the response and listener then goes through the executor built by the
     * Handler constructor.
     */
    fun deliverResponse(request: com.android.volley.Request<*>, response: Response<*>, listener: Runnable){
        request.markDelivered()
        request.addMarker("post-response")
        (this.delegate as PostingExecutor).execute(ResponseTask(request, response, listener, 5))
    }

    /**
     * The next index comes from the view passed in, but the page changes on the pager held by the
     * delegate, with smooth scrolling and only when user input is enabled. True is returned in
     * both cases.
     */
    override fun advanceViewPager(view: View): Boolean {
        val nextItem: Int = (view as ViewPager2).currentItem + 1
        val pager = (this.delegate as PagerAccessibility).pager as ViewPager2
        if (pager.isUserInputEnabled) {
            pager.setCurrentItem(nextItem, true)
        }
        return true
    }

}

/*
 * Drives the map screen. Once the map is ready, it wires clustering, marker and info-window
 * listeners, loads the chat usernames, then gets the last known location and posts it with the
 * user's status. Each posted location triggers refreshMap, whose user locations go to
 * LocationLoadCallback. checkIn posts a chosen place in place of the stored status. Requests use
 * the queue from ContextHelper and values from the UserProfile preferences. mMap and
 * clusterManager exist only after onMapReady, and checkInButton only after onCreateView.
 */
package app.dating

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.callbacks.ResultDispatcher
import app.work2.ContextHelper
import cluster.ClusterManager
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravatix.NavHome
import com.dravatix.R
import com.dravatix.serverLink
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import handlers.ResponseHandler
import maps.MarkerListener
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/** The Map tab: own location, users clustered on the map, marker dialog, check-in. */
class NearbyUsersFragment : Fragment(), OnMapReadyCallback {
    /**
     * Assigned in onMapReady; reading it before the map callback throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mMap: GoogleMap
    /**
     * Built per map in onMapReady; the map hands it camera-idle and marker-click events.
     */
    lateinit var clusterManager: ClusterManager
    /**
     * Created in onCreateView; requestLocationUpdates depends on that having run.
     */
    lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var refreshButton: Button
    lateinit var checkInButton: Button
    var chatUsers: List<String> = emptyList()
    var isMapReady = false
    /**
     * checkIn resets this to false together with re-enabling checkInButton.
     */
    var isCheckingIn = false
    var isLocationEnabled = false
    /**
     * Holds no state of its own: reading or writing it uses isLocationEnabled.
     */
    var skipAutoZoom: Boolean
        get() = isLocationEnabled
        set(value) { isLocationEnabled = value }
    /**
     * Stored by fetchLocationStatus so that refreshMap repeats the last filter choice.
     */
    var chatFilterEnabled = false
    /**
     * Read from preferences in onCreateView; empty when no username is stored.
     */
    var localUser = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_nearby_users, container, false)
        localUser = prefs().getString("username", "") ?: ""
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
        refreshButton = view.findViewById(R.id.btnRefreshMap)
        refreshButton.setOnClickListener(MapButtonClickListener(this, 0))
        checkInButton = view.findViewById(R.id.btnCheckIn)
        checkInButton.setOnClickListener(MapButtonClickListener(this, 1))
        val filterButton = view.findViewById<Button>(R.id.btnChatFilter)
        // A fresh Ref.BooleanRef gives the filter listener its own mutable flag that lasts across
        // clicks.
        filterButton.setOnClickListener(ClickActionListener(Ref.BooleanRef(), filterButton, this, 2))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        clusterManager = ClusterManager(requireContext(), googleMap)
        clusterManager.renderer = ClusterRenderer(this, requireContext(), googleMap, clusterManager)
        clusterManager.setOnClusterItemClickListener(MarkerListener(this))
        // Both map events go to the ClusterManager, which already holds the renderer and
        // MarkerListener set above.
        googleMap.setOnCameraIdleListener(clusterManager)
        googleMap.setOnMarkerClickListener(clusterManager)
        googleMap.setInfoWindowAdapter(UserInfoWindowAdapter(this))
        googleMap.setOnInfoWindowClickListener(ItemClickToastListener(this))
        // The chat-user load and the location lookup start together, and neither waits for the
        // other.
        loadAllChatUsers()
        requestLocationUpdates()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Tries again only for this request code and only if every requested permission was
        // granted; a denial leaves the map without a location post.
        if (requestCode == LOCATION_REQUEST && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            requestLocationUpdates()
        }
    }

    fun requestLocationUpdates() {
        // Without fine-location permission it asks and returns; after a grant,
        // onRequestPermissionsResult calls back in here.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST)
            return
        }
        // Both success listeners get the same result, the first through MapLocationHandler kind 3.
        // lastLocation may deliver null when no fix is cached, and then nothing is sent. isAdded
        // matters because sendLocation calls requireContext.
        fusedLocationClient.lastLocation
            .addOnSuccessListener(ResultDispatcher(MapLocationHandler(this, 3), 13))
            .addOnSuccessListener { location: Location? ->
                if (location != null && isAdded) sendLocation(LatLng(location.latitude, location.longitude), null)
            }
    }

    fun loadAllChatUsers() {
        val onError = MapLocationHandler(this, 2)
        // Replies pass through DispatchCallback kind 10 to MapLocationHandler kind 1, while both
        // failure routes reach MapLocationHandler kind 2.
        ContextHelper.getRequestQueue(requireContext()).add(StringRequest(Request.Method.POST,
            serverLink("backend.example") + "/icebreaker/ios/fetch_map_chat_usernames.php",
            app.callbacks.DispatchCallback(10, MapLocationHandler(this, 1), onError), ResultDispatcher(onError, 15)))
    }

    fun refreshMap() {
        fetchLocationStatus(requireContext(), chatFilterEnabled)
    }

    fun fetchLocationStatus(context: Context, filterEnabled: Boolean) {
        // The email goes to LocationLoadCallback, not into the request, and errors are only
        // printed, leaving the map as it was.
        chatFilterEnabled = filterEnabled
        val email = prefs().getString("email", "") ?: ""
        ContextHelper.getRequestQueue(context).add(StringRequest(Request.Method.POST,
            serverLink("backend.example") + "/icebreaker/ios/fetch_user_locations.php",
            LocationLoadCallback(this, filterEnabled, email), Response.ErrorListener { it.printStackTrace() }))
    }

    /**
     * Hands callback a full image URL or null. Example: {"success":true,"image_path":"a/b.jpg"}
     * gives the media host followed by "/img/a/b.jpg". A false success, an empty path, an
     * unparseable body or a network error all give null.
     */
    fun postWithCallback(username: String?, callback: (Any?) -> Any?) {
        val request = object : StringRequest(Method.POST,
            serverLink("backend.example") + "/icebreaker/ios/get_profile_image.php",
            Response.Listener { response ->
                val json = runCatching { JSONObject(response) }.getOrNull()
                val path = json?.optString("image_path").orEmpty()
                callback(if (json?.optBoolean("success") == true && path.isNotEmpty()) serverLink("media.example") + "/img/" + path else null)
            },
            Response.ErrorListener { callback(null) }) {
            // A null username is posted as an empty string, because the map holds non-null
            // strings.
            override fun getParams(): MutableMap<String, String> = hashMapOf("username" to (username ?: ""))
        }
        ContextHelper.getRequestQueue(requireContext()).add(request)
    }

    /**
     * The same request as postWithCallback under another name.
     */
    fun loadAvatar(username: String?, callback: (Any?) -> Any?) = postWithCallback(username, callback)

    fun sendLocation(position: LatLng, placeName: String?) {
        val prefs = prefs()
        // A place replaces the status, e.g. "Cafe" sends "Checked in at Cafe"; otherwise the
        // stored status, or an empty string, is sent.
        val status = if (placeName != null) "Checked in at $placeName" else prefs.getString("status", "") ?: ""
        // Formatted in the device's time zone with no zone suffix, so the server receives local
        // wall-clock time.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        // The same handler is given as both listeners of the request, and its lambda refreshes
        // only while the fragment is still attached.
        val onDone = ResponseHandler { if (isAdded) refreshMap() }
        // The host activity must be NavHome, or the cast throws; latitude and longitude are sent
        // as Double.toString text.
        ContextHelper.getRequestQueue(requireContext()).add(UserStatusRequest(prefs.getString("email", "") ?: "",
            prefs.getString("username", "") ?: "", status, position.latitude.toString(), position.longitude.toString(),
            time, (requireActivity() as NavHome).updateLocationUrl, onDone, onDone))
    }

    /**
     * Through requireContext, every caller needs the fragment to be attached.
     */
    private fun prefs() = requireContext().getSharedPreferences("UserProfile", Context.MODE_PRIVATE)

    companion object {
        // Matched in onRequestPermissionsResult to recognise this fragment's own request.
        private const val LOCATION_REQUEST = 1002

        @JvmStatic
        fun checkIn(fragment: NearbyUsersFragment, location: LatLng, placeName: String) {
            fragment.isCheckingIn = false
            fragment.checkInButton.isEnabled = true
            if (!fragment.isAdded) return
            fragment.sendLocation(location, placeName)
            Toast.makeText(fragment.requireContext(), "Checked in at $placeName", Toast.LENGTH_SHORT).show()
        }
    }
}

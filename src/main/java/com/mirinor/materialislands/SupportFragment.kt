/*
 * Runs the settings screen of the wallpaper. It shows donation products, the weather purchase with
 * its map and location controls, a four-part time-span bar, the island selection, night mode and
 * the island alignment, and each setting is read from the default shared preferences and written
 * back on change. onViewCreated starts the MapView and shows the stored location. onResume
 * subscribes to product updates, resumes the map, loads every preference into its widget and
 * attaches listeners, and may start a weather load. Weather goes from the cache to a one-shot
 * location and then a one-shot web request, and every subscription is kept in disposableList so
 * that onPause can dispose it. Purchases from both the weather button and the adapter go to the
 * host activity through SupportFragmentInterface.
 */
package com.mirinor.materialislands

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.mirinor.materialislands.customviews.MultiRangeRoundSeekBar
import com.mirinor.materialislands.customviews.ResultWeatherInt
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.GregorianCalendar

/**
 * Receives product list and weather product changes as an IabProductBean subscriber, and card taps
 * from SupportAdapter as its SupportAdapterInterface; purchases from either path go to the host
 * activity that onAttach requires.
 */
class SupportFragment : Fragment(), IabProductBean.IabProductMapSubscriber, SupportAdapter.SupportAdapterInterface {
	/**
	 * Created by the first drink-list update and reused afterwards, so later updates only replace
	 * its list.
	 */
	private var supportAdapter: SupportAdapter? = null
	/**
	 * Set in onAttach; the !! in the purchase methods assumes the fragment is attached when a
	 * purchase is requested.
	 */
	private var supportFragmentInterface: SupportFragmentInterface? = null
	/**
	 * Collects the cache, location and web subscriptions started by handleWeather; onPause
	 * disposes and clears them all.
	 */
	val disposableList = ArrayList<Disposable>()
	
	/**
	 * attachToRoot is false because the fragment manager adds the returned view to the container
	 * itself.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_support, container, false)
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		// MapView needs its lifecycle forwarded by hand. onCreate must run before getMapAsync in
		// refreshMap; the fragment's onResume lets the map render.
		view.findViewById<MapView>(R.id.map).onCreate(savedInstanceState)
		refreshMap()
	}
	
	/**
	 * Kept from the getMapAsync callback so handleWeather can redraw the marker later; while it is
	 * null the ?. calls skip the map and only the marker options change.
	 */
	var googleMap : GoogleMap? = null
	private var location: Location? = null
	private val TAG = "SupportFragment"
	/**
	 * Request code that onRequestPermissionsResult matches, so that only this fragment's location
	 * request leads to a weather load.
	 */
	private val FINE_WEATHER_REQ_CODE = 42
	/**
	 * First position of userMarker, used until a stored, fetched or manual location replaces it.
	 */
	private val sydney = LatLng(-33.852, 151.211)
	/**
	 * A single marker options object is reused for every redraw: callers move its position, clear
	 * the map and add it again, so the map shows one marker at a time.
	 */
	val userMarker = MarkerOptions()
		.position(sydney)
	
	/**
	 * Moves the marker to the stored last location and centers the map on it; with no stored
	 * location the map is left alone. The map object arrives asynchronously, so the drawing
	 * happens in the callback after this method returns.
	 */
	private fun refreshMap() {
		val location = WallpaperServiceHelperMethods.getLastLocation(requireContext())
		if(location!=null){
			Log.i(TAG, "Last location: ${location.latitude}${location.longitude}")
			userMarker.position(location)
			requireView().findViewById<MapView>(R.id.map).getMapAsync { mMap: GoogleMap? ->
				Log.i(
					TAG,
					"Set the location to the map: ${userMarker.position.latitude}${userMarker.position.longitude}"
				)
				
				googleMap = mMap
				// Clearing first removes the marker from an earlier call before the moved one is
				// added.
				mMap?.clear()
				mMap?.addMarker(userMarker)
				// Keeps the Maps toolbar from appearing when the marker is tapped.
				mMap?.uiSettings?.isMapToolbarEnabled = false
				
				mMap?.moveCamera(CameraUpdateFactory.newLatLng(userMarker.position))
			}
			
		}
	}
	
	/**
	 * Called by SupportAdapter when a product card is chosen; the id passes unchanged to the host
	 * activity.
	 */
	override fun purchaseStringProduct(productId: String) {
		supportFragmentInterface!!.purchaseIabProduct(productId)
	}
	
	/**
	 * Casting once here makes a host without the interface fail as soon as it attaches, with a
	 * message that names the host, rather than at the first purchase.
	 */
	override fun onAttach(context: Context) {
		super.onAttach(context)
		try {
			supportFragmentInterface = context as SupportFragmentInterface
		} catch (e: ClassCastException) {
			throw ClassCastException(context.toString() + " must implement SupportFragmentInterface")
		}
	}
	
	/**
	 * Runs on every return to the screen: each setup call re-reads its preference into the widget
	 * and attaches its listeners again, and setupWeatherPref may start a weather load.
	 */
	override fun onResume() {
		super.onResume()
		
		// Subscribing here and unsubscribing in onPause limits product callbacks to the time the
		// screen is in front.
		MyApplication.iabProductBean.addIabProductListSubscriber(this)
		requireView().findViewById<MapView>(R.id.map).onResume()
		
		setWeatherImage()
		setupWeatherPref()
		
		setupCustomTimeSpan()
		setupRandomIslandPreferences()
		setupNightModePreference()
		setupVerticalAlignmentPreference()
		setupHorizontalAlignmentPreference()
	}
	
	/**
	 * Loads the weather picture without a fade, with the preview drawable shown until it is ready,
	 * and wires the buy button to the weather purchase.
	 */
	internal fun setWeatherImage() {
		Picasso.with(requireContext())
			.load(R.drawable.weather_picture)
			.noFade()
			.placeholder(R.drawable.preview)
			.into(requireView().findViewById<ImageView>(R.id.weatherImage))
		requireView().findViewById<Button>(R.id.purchaseWeatherButton).setOnClickListener {
			purchaseWeatherButton()
		}
	}
	
	override fun onPause() {
		super.onPause()
		// Paired with the subscription in onResume, so a paused screen gets no product callbacks
		// that touch its views.
		MyApplication.iabProductBean.removeIabProductListSubscriber(this)
		requireView().findViewById<MapView>(R.id.map).onPause()
		// Weather requests still running end here; onResume starts them again through setupWeatherPref.
		disposableList.forEach { it.dispose() }
		// Clearing removes the disposed entries so the list does not grow over resume cycles.
		disposableList.clear()
	}
	
	/**
	 * The MapView gets onDestroy first, while requireView still returns the fragment's view.
	 */
	override fun onDestroyView() {
		requireView().findViewById<MapView>(R.id.map).onDestroy()
		super.onDestroyView()
	}
	
	/**
	 * Requests the product with id "weather"; when the bean reports it purchased,
	 * iabWeatherWasUpdated hides this button.
	 */
	internal fun purchaseWeatherButton() {
		supportFragmentInterface!!.purchaseIabProduct("weather")
	}
	
	/**
	 * The view work is posted with runOnUiThread before it touches any view. The column count
	 * comes from a resource integer, so it can differ by screen configuration.
	 */
	override fun iabDrinkListWasUpdated(iabDrinkList: List<DrinkProduct>) {
		requireActivity().runOnUiThread {
			val donateCardColNum = resources.getInteger(R.integer.num_donate_cards_horizontal)
			if (supportAdapter == null) {
				supportAdapter = SupportAdapter(requireActivity(), this, iabDrinkList)
				val donationRecyclerView = requireView().findViewById<RecyclerView>(R.id.donation_recycler_view)
				donationRecyclerView.layoutManager = GridLayoutManager(requireContext(), donateCardColNum)
				donationRecyclerView.adapter = supportAdapter
			} else {
				// Later updates reuse the adapter and the grid already set on the recycler view.
				supportAdapter!!.setDrinkProductList(iabDrinkList)
			}
		}
	}
	
	/**
	 * A null product leaves the screen as it is. A purchased product hides the buy button and
	 * shows the weather settings; otherwise the button gets its label back, becomes visible and
	 * the settings are hidden.
	 */
	override fun iabWeatherWasUpdated(weatherProduct: IabProduct?) {
		requireActivity().runOnUiThread {
			if (weatherProduct != null) {
				if (weatherProduct.isPurchased) {
					requireView().findViewById<Button>(R.id.purchaseWeatherButton).visibility = View.GONE
					weatherSettingsVisibility(true)
				} else {
					requireView().findViewById<Button>(R.id.purchaseWeatherButton).text =
						getString(R.string.buy_weather_button)
					requireView().findViewById<Button>(R.id.purchaseWeatherButton).visibility = View.VISIBLE
					weatherSettingsVisibility(false)
				}
			}
		}
	}
	
	/**
	 * Shows or hides all weather controls together. The manual-location group is the exception:
	 * when the rest is shown, it stays hidden while automatic location is on, because the manual
	 * fields are used only without it.
	 */
	private fun weatherSettingsVisibility(purchased: Boolean) {
		val visibility = if (purchased) View.VISIBLE else View.GONE
		
		requireView().findViewById<Switch>(R.id.activateWeatherSwitch).visibility = visibility
		requireView().findViewById<TextView>(R.id.weatherStatusText).visibility = visibility
		requireView().findViewById<Button>(R.id.refreshWeatherButton).visibility = visibility
		requireView().findViewById<TextView>(R.id.locationText).visibility = visibility
		requireView().findViewById<Switch>(R.id.automaticLocationSwitch).visibility = visibility
		requireView().findViewById<MapView>(R.id.map).visibility = visibility
		if (!purchased){
			requireView().findViewById<LinearLayout>(R.id.setManualLocationButtonGroup).visibility = visibility
		} else {
			
			if (requireView().findViewById<Switch>(R.id.automaticLocationSwitch).isChecked) {
				requireView().findViewById<LinearLayout>(R.id.setManualLocationButtonGroup).visibility = View.GONE
			} else {
				requireView().findViewById<LinearLayout>(R.id.setManualLocationButtonGroup).visibility = visibility
			}
		}
	}
	
	/**
	 * Allows one refresh a minute, based on the timestamp inside the cached weather JSON. Example:
	 * a cache stamped 45000 ms before the tap gives 45000 <= 60000, so only the toast appears; at
	 * 61000 ms the stored weather is dropped and a new load starts. No cached JSON, or JSON that
	 * fails to parse, counts as not too soon.
	 */
	private fun updateWeatherPrefClick() {
		val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
		val jsonData: String? = sharedPref.getString(
			WallpaperServiceHelperMethods.savedCurrentWeatherDataPreferenceKey,
			null
		)
		var tooSoon = false
		if (jsonData != null) {
			try {
				val cwd = Gson().fromJson(jsonData, CurrentWeatherData::class.java)
				val cwdTime = GregorianCalendar()
				cwdTime.timeInMillis = cwd.timeStampMillis
				val oneMinuteInMillis = 60000
				tooSoon = GregorianCalendar().timeInMillis - cwdTime.timeInMillis <= oneMinuteInMillis
			} catch (e: JsonSyntaxException) {
			}
		}
		if (tooSoon) {
			Toast.makeText(
				context,
				getString(R.string.too_soon_you_can_only_update_weather_every_sixty_seconds),
				Toast.LENGTH_SHORT
			).show()
		} else {
			// Drops the stored weather and blanks the status line before reloading, so an old
			// result is not left showing during the wait.
			WallpaperServiceHelperMethods.removeStoredWeather(requireContext())
			requireView().findViewById<TextView>(R.id.weatherStatusText).text = ""
			preferenceUseLiveWeatherChanged(true)
		}
	}
	
	/**
	 * Stores the live-weather choice. Turning it on leads through the permission check to a
	 * weather load; turning it off only blanks the status line.
	 */
	private fun preferenceUseLiveWeatherChanged(useLiveWeather: Boolean) {
		
		WallpaperServiceHelperMethods.setUseLiveWeather(requireContext(), useLiveWeather)
		
		if (useLiveWeather) {
			handleLocationPermissionRequest()
		} else {
			requireView().findViewById<TextView>(R.id.weatherStatusText).text = ""
		}
	}
	
	/**
	 * Loads weather at once when fine location is already granted; otherwise it asks for the
	 * permission, and onRequestPermissionsResult continues after the user answers.
	 */
	private fun handleLocationPermissionRequest() {
		if (ContextCompat.checkSelfPermission(
				requireContext(),
				Manifest.permission.ACCESS_FINE_LOCATION
			) != PackageManager.PERMISSION_GRANTED
		) {
			requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), FINE_WEATHER_REQ_CODE)
		} else {
			handleWeather()
		}
	}
	
	/**
	 * A denied request, or one with empty grantResults such as a cancelled dialog, does nothing
	 * and leaves the status text unchanged.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// A granted location permission fetches the weather that asked for it.
		if (requestCode == FINE_WEATHER_REQ_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			handleWeather()
		}
	}
	
	/**
	 * Shows a waiting text, turns live weather on and checks the cache first. An OK value from
	 * memory is shown at once. Any other result takes one location, moves the marker there, then
	 * takes one web result and writes its message into the status line. Each take(1) ends its
	 * stream after the first value, so each call produces one result and no later updates.
	 */
	@SuppressLint("CheckResult")
	private fun handleWeather(){
		requireView().findViewById<TextView>(R.id.weatherStatusText).text = "Please wait"
		
		WallpaperServiceHelperMethods.setUseLiveWeather(requireContext(), true)
		// The work happens in doOnNext; the bare subscribe at the end only starts the stream so
		// that it can run.
		val weatherMemoryDisposable = WallpaperServiceHelperMethods.getCurrentWeatherFromMemory(requireContext())
			.take(1).doOnNext { weatherIntFromMemory: ResultWeatherInt ->
				if (weatherIntFromMemory.result == ResultWeatherInt.Result.OK) {
					// A cache hit ends the chain here: no location is requested and the map is not
					// moved.
					requireView().findViewById<TextView>(R.id.weatherStatusText).text = getWeatherString(weatherIntFromMemory.weatherInt)
				} else {
					
					// No usable cached weather: fetch the location, then ask the web for the weather there
					val disposable = MyApplication.locationBean.getLocation(context).take(1).subscribe(
						Consumer { location: Location ->
						
						userMarker.position(LatLng(location.latitude, location.longitude))
						// Redraws the single marker at the fetched position; if the map has not
						// loaded yet, only the marker options change.
						googleMap?.clear()
						googleMap?.addMarker(userMarker)
						googleMap?.moveCamera(CameraUpdateFactory.newLatLng(userMarker.position))
						
						// The web result is observed on the main thread because its consumer
						// writes to a view.
						val disposable = WallpaperServiceHelperMethods.getCurrentWeatherFromWeb(requireContext(), location)
							.observeOn(AndroidSchedulers.mainThread())
							.take(1).subscribe(object : Consumer<ResultWeatherInt> {
								
								override fun accept(weatherIntFromWeb: ResultWeatherInt) {
									
									// This when is an expression over the Result enum, so it must
									// stay exhaustive: a new Result value needs a branch here.
									requireView().findViewById<TextView>(R.id.weatherStatusText).text = when(weatherIntFromWeb.result) {
										
										ResultWeatherInt.Result.OK -> getWeatherString(weatherIntFromWeb.weatherInt)
										ResultWeatherInt.Result.LOCATION_PERMISSION_MISSING -> getString(R.string.LOCATION_PERMISSION_MISSING)
										ResultWeatherInt.Result.LOCATION_NOT_AVAILABLE -> getString(R.string.LOCATION_NOT_AVAILABLE)
										ResultWeatherInt.Result.NO_WEATHER_FOUND_FOR_TIME -> getString(R.string.NO_WEATHER_FOUND_FOR_TIME)
										ResultWeatherInt.Result.FAILED_DESERIALIZATION_OF_CACHED_WEATHER -> getString(R.string.FAILED_DESERIALIZATION_OF_CACHED_WEATHER)
										ResultWeatherInt.Result.NO_CACHED_WEATHER -> getString(R.string.NO_CACHED_WEATHER)
										ResultWeatherInt.Result.NO_NETWORK_AVAILABLE -> getString(R.string.NO_NETWORK_AVAILABLE)
										ResultWeatherInt.Result.API_404_NO_DATA -> getString(R.string.API_404_NO_CURRENT_WEATHER_AVAILABLE_FOR_LOCATION)
										ResultWeatherInt.Result.API_403_FORBIDDEN -> getString(R.string.API_403_FORBIDDEN)
										ResultWeatherInt.Result.API_502_BAD_GATEWAY -> getString(R.string.API_502_BAD_GATEWAY)
										ResultWeatherInt.Result.API_401_UNAUTHORIZED -> getString(R.string.API_401_UNAUTHORIZED)
										ResultWeatherInt.Result.API_429_TOO_MANY_REQUESTS -> getString(R.string.API_529_TOO_MANY_REQUESTS)
										ResultWeatherInt.Result.API_203_DEPRECATED_PRODUCT -> getString(R.string.API_203_DEPRECATED_PRODUCT)
										ResultWeatherInt.Result.API_400_BAD_REQUEST -> getString(R.string.API_400_BAD_REQUEST)
										ResultWeatherInt.Result.API_503_SERVICE_UNAVAILABLE -> getString(R.string.API_503_SERVICE_UNAVAILABLE)
										ResultWeatherInt.Result.API_422_UNPROCESSABLE_ENTITY -> getString(R.string.API_422_UNPROCESSABLE_ENTITY)
										ResultWeatherInt.Result.API_499_CLIENT_CLOSED_REQUEST -> getString(R.string.API_499_CLIENT_CLOSED_REQUEST)
										ResultWeatherInt.Result.API_500_INTERNAL_SERVER_ERROR -> getString(R.string.API_500_INTERNAL_SERVER_ERROR)
										ResultWeatherInt.Result.API_304_FORCED_CLIENT_SIDE_CACHING -> getString(R.string.API_304_FORCED_CLIENT_SIDE_CACHING)
										ResultWeatherInt.Result.UNKNOWN_ERROR -> getString(R.string.UNKNOWN_ERROR)
									}
								}
							})
						// Added only once a location has arrived, since this subscription is
						// created inside the location callback.
						disposableList.add(disposable)
					}, Consumer {
							// Any error from the location stream is reported as location not
							// available, whatever its cause.
							requireView().findViewById<TextView>(R.id.weatherStatusText).text = getString(R.string.LOCATION_NOT_AVAILABLE)
						})
					disposableList.add(disposable)
				}
			}.subscribe()
		// All three levels end up in disposableList, so onPause can stop the chain at whichever
		// stage it has reached.
		disposableList.add(weatherMemoryDisposable)
	}
	
	/**
	 * Fills the CURRENT_WEATHER format string with the first item of the pair that
	 * getWeatherContent returns for the code. A null code throws at the !!, so callers pass the
	 * code only from an OK result.
	 */
	internal fun getWeatherString(weatherInt: Int?): String {
		return String.format(
			getString(R.string.CURRENT_WEATHER),
			WallpaperServiceHelperMethods.getWeatherContent(weatherInt!!, requireContext()).first
		)
	}
	/**
	 * Loads the automatic-location and live-weather switches from preferences, sets whether the
	 * manual fields show, may start a weather load and attaches the listeners for the weather
	 * controls and the manual-location inputs.
	 */
	private fun setupWeatherPref() {
		val autoLocation = WallpaperServiceHelperMethods.useAutomaticLocation(requireContext())
		requireView().findViewById<Switch>(R.id.automaticLocationSwitch).isChecked = autoLocation
		// The manual fields show only with the weather settings, that is when the weather is bought.
		requireView().findViewById<LinearLayout>(R.id.setManualLocationButtonGroup).visibility = if (autoLocation || requireView().findViewById<Switch>(R.id.automaticLocationSwitch).visibility != View.VISIBLE) View.GONE else View.VISIBLE
		
		// Only checked here, never requested, so resuming the screen does not prompt for the
		// permission.
		val locationPermissionGranted = ContextCompat.checkSelfPermission(
			requireContext(),
			Manifest.permission.ACCESS_FINE_LOCATION
		) == PackageManager.PERMISSION_GRANTED
		
		val useLiveWeather = WallpaperServiceHelperMethods.useLiveWeather(requireContext())
		requireView().findViewById<Switch>(R.id.activateWeatherSwitch).isChecked = useLiveWeather
		// Weather loads on resume with a manual location, or with automatic location once the
		// permission is held.
		if ((useLiveWeather && !autoLocation) || (useLiveWeather && autoLocation && locationPermissionGranted)) {
			handleWeather()
		}
		
		// Toggling stores the choice and enables or disables the weather controls; it does not
		// load weather by itself.
		requireView().findViewById<Switch>(R.id.activateWeatherSwitch).setOnCheckedChangeListener { _, isChecked ->
			context?.let { WallpaperServiceHelperMethods.setUseLiveWeather(it, isChecked) }
			requireView().findViewById<TextView>(R.id.weatherStatusText).isEnabled = isChecked
			requireView().findViewById<Button>(R.id.refreshWeatherButton).isEnabled = isChecked
			requireView().findViewById<TextView>(R.id.locationText).isEnabled = isChecked
			requireView().findViewById<Switch>(R.id.automaticLocationSwitch).isEnabled = isChecked
			requireView().findViewById<MapView>(R.id.map).isEnabled = isChecked
			requireView().findViewById<Button>(R.id.setManualLocationButton).isEnabled = isChecked
		}
		
		// Switching automatic location on hides the manual fields, hands the value to the
		// two-argument useAutomaticLocation and goes through the permission check, which loads
		// weather once it is granted. Switching it off only shows the fields and hands over the
		// value.
		requireView().findViewById<Switch>(R.id.automaticLocationSwitch).setOnCheckedChangeListener { _, isChecked ->
			requireView().findViewById<LinearLayout>(R.id.setManualLocationButtonGroup).visibility = if (isChecked) View.GONE else View.VISIBLE
			context?.let { WallpaperServiceHelperMethods.useAutomaticLocation(it,  isChecked) }
			if(isChecked){
				handleLocationPermissionRequest()
			}
		}
		
		// Refresh taps go through the once-a-minute limit in updateWeatherPrefClick.
		requireView().findViewById<Button>(R.id.refreshWeatherButton)
			.setOnClickListener { updateWeatherPrefClick() }
		
		// The keyboard's Go action in the longitude field submits the same way the button does;
		// returning true consumes that action, and any other action returns false so default
		// handling runs.
		requireView().findViewById<TextInputEditText>(R.id.setManualLocationLong).setOnEditorActionListener { _, actionId, _ ->
			when (actionId) {
				EditorInfo.IME_ACTION_GO -> {
					setManualLocation()
					true
					
				}
				else -> false
			}
		}
		requireView().findViewById<Button>(R.id.setManualLocationButton).setOnClickListener {
			
			setManualLocation()
		}
	}
	
	/**
	 * Parses both fields, stores the result as the last location, redraws the map and asks for new
	 * weather through the once-a-minute limit. An empty field or text that Location.convert
	 * rejects shows only the toast, and nothing is stored.
	 */
	private fun setManualLocation(){
		val latString = "${requireView().findViewById<TextInputEditText>(R.id.setManualLocationLat).text}"
		val longString = "${requireView().findViewById<TextInputEditText>(R.id.setManualLocationLong).text}"
		
		if(latString.isNotEmpty()&&longString.isNotEmpty()){
			try{
				val customLocation = Location("")
				// Location.convert accepts decimal degrees such as "-33.852" and colon forms such
				// as "-33:51:07.2" (51/60 + 7.2/3600 = 0.852). Text that is not a number throws
				// IllegalArgumentException.
				customLocation.latitude = Location.convert(latString)
				customLocation.longitude = Location.convert(longString)
				// When the fragment is detached, context is null and nothing is stored or
				// refreshed.
				context?.let {
					Log.i(TAG, "setOnClickListener: pos: ${customLocation.latitude}${customLocation.longitude}")
					WallpaperServiceHelperMethods.storeLastLocation(it, customLocation)
					// refreshMap reads back the location that was just stored, so it has to come
					// after storeLastLocation.
					refreshMap()
					updateWeatherPrefClick()
				}
			}catch(e:IllegalArgumentException){
				Toast.makeText(context, "Not a valid lat/long", Toast.LENGTH_SHORT).show()
			}
		}else{
			Toast.makeText(context, "Not a valid lat/long", Toast.LENGTH_SHORT).show()
		}
		
	}
	
	/**
	 * Loads four start times into the round seek bar, for night, morning, noon and evening in that
	 * order, each from preferences with the resource array as its default, and writes all four
	 * back on every change. Index 0 to 3 means the same period in the defaults, the stored keys
	 * and the bar's list, so the array must hold at least four values.
	 */
	private fun setupCustomTimeSpan() {
		
		val startTimes = this.resources.getIntArray(R.array.default_start_times)
		val nightKey = getString(R.string.KEY_NIGHT)
		val morningKey = getString(R.string.KEY_MORNING)
		val noonKey = getString(R.string.KEY_NOON)
		val eveKey = getString(R.string.KEY_EVE)
		val sharedPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
		
		val timeSpanStartTimes = ArrayList<Int>()
		timeSpanStartTimes.add(sharedPrefs.getInt(nightKey, startTimes[0]))
		timeSpanStartTimes.add(sharedPrefs.getInt(morningKey, startTimes[1]))
		timeSpanStartTimes.add(sharedPrefs.getInt(noonKey, startTimes[2]))
		timeSpanStartTimes.add(sharedPrefs.getInt(eveKey, startTimes[3]))
		
		requireView().findViewById<MultiRangeRoundSeekBar>(R.id.customTimeSpan).startTimes = timeSpanStartTimes
		requireView().findViewById<MultiRangeRoundSeekBar>(R.id.customTimeSpan)
			.setOnTimeSpanChangeListener(object : MultiRangeRoundSeekBar.OnTimeSpanChangeListener {
				// All four values go into one editor with a single apply, so they are stored
				// together.
				override fun timeSpansChanged(startTimes: MutableList<Int>) {
					
					val sharedPref =
						android.preference.PreferenceManager.getDefaultSharedPreferences(this@SupportFragment.context).edit()
					sharedPref.putInt(nightKey, startTimes[0])
					sharedPref.putInt(morningKey, startTimes[1])
					sharedPref.putInt(noonKey, startTimes[2])
					sharedPref.putInt(eveKey, startTimes[3])
					sharedPref.apply()
				}
			})
		
		// Keep the scroll view from taking over the drag while the seek bar is touched
		requireView().findViewById<MultiRangeRoundSeekBar>(R.id.customTimeSpan).setOnTouchListener { _: View, event: MotionEvent ->
			when (event.action) {
				// While the finger is down or dragging, the parent scroll view may not take the
				// gesture; returning false lets the seek bar's own touch handling run.
				MotionEvent.ACTION_MOVE -> {
					requireView().findViewById<ScrollView>(R.id.parent).requestDisallowInterceptTouchEvent(true)
					false
				}
				MotionEvent.ACTION_DOWN -> {
					requireView().findViewById<ScrollView>(R.id.parent).requestDisallowInterceptTouchEvent(true)
					false
				}
				else -> {
					// Any other action, such as lifting the finger, lets the scroll view intercept
					// touches again.
					requireView().findViewById<ScrollView>(R.id.parent).requestDisallowInterceptTouchEvent(false)
					true
				}
			}
		}
	}
	
	/**
	 * Use all defaults to true, and the per-island checkboxes show only while it is off. The
	 * selected set defaults to the resource array until the user first changes a box.
	 */
	private fun setupRandomIslandPreferences(){
		val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
		val useAll = sharedPrefs.getBoolean(
			getString(R.string.PREFERENCE_KEY_RANDOM_ISLAND_USE_ALL),
			true
		)
		val defaultSet = this.resources.getStringArray(R.array.random_islands_selected_values)
		
		requireView().findViewById<Switch>(R.id.useAllIslandsSwitch).isChecked = useAll
		
		val checkBoxVisibility = if(useAll) View.GONE else View.VISIBLE
		
		// Pairs each checkbox with the string resource whose value is that island's entry in the
		// stored set; a new island needs both a layout checkbox and an entry here.
		val checkBoxList = listOf<Pair<CheckBox, Int>>(
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfColosseumCheckBox),
				R.string.ISLE_OF_COLOSSEUM_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfTajmahalCheckBox),
				R.string.ISLE_OF_TAJMAHAL_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfParisCheckBox),
				R.string.ISLE_OF_PARIS_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfAlpsCheckBox),
				R.string.ISLE_OF_ALPS_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfJackoCheckbox),
				R.string.ISLE_OF_JACKO_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOflavaCheckBox),
				R.string.ISLE_OF_LAVA_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfParadiseCheckBox),
				R.string.ISLE_OF_PARADISE_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfSandCheckBox),
				R.string.ISLE_OF_SAND_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.easterIslandCheckBox),
				R.string.EASTER_ISLAND_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfFujiCheckBox),
				R.string.ISLE_OF_FUJI_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfIceCheckBox),
				R.string.ISLE_OF_ICE_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfTreesCheckBox),
				R.string.ISLE_OF_TREES_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfUrbanityCheckBox),
				R.string.ISLE_OF_URBANITY_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfStonehengeCheckBox),
				R.string.ISLE_OF_STONEHENGE_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfWinterCheckBox),
				R.string.ISLE_OF_WINTER_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfPowerCheckBox),
				R.string.ISLE_OF_POWER_KEY
			),
			Pair(
				requireView().findViewById<CheckBox>(R.id.isleOfChichenitzaCheckBox),
				R.string.ISLE_OF_CHICHENITZA_KEY
			)
		)
		
		for(cb in checkBoxList){
			
			val includedIsleString = getString(R.string.PREFERENCE_KEY_RANDOM_ISLANDS_SELECTED)
			val includedIslands = sharedPrefs.getStringSet(includedIsleString, defaultSet.toSet())
			
			cb.first.visibility = checkBoxVisibility
			// Checked when the stored set, or the default set if none is stored, contains this
			// island's value.
			cb.first.isChecked = includedIslands.contains(getString(cb.second))
			// Skips the check animation, so the restored state appears at once.
			cb.first.jumpDrawablesToCurrentState()
			// Each change reads the set again instead of using includedIslands, so changes made
			// with other boxes since setup are kept.
			cb.first.setOnCheckedChangeListener { buttonView, isChecked ->
				val selectedIslandsKey = getString(R.string.PREFERENCE_KEY_RANDOM_ISLANDS_SELECTED)
				// Work on a copy; the set returned by the preferences must not be modified
				val selectedIslands = HashSet(sharedPrefs.getStringSet(selectedIslandsKey, defaultSet.toSet()))
				if(!isChecked){
					selectedIslands.remove(getString(cb.second))
				}else{
					selectedIslands.add(getString(cb.second))
				}
				sharedPrefs.edit().putStringSet(getString(R.string.PREFERENCE_KEY_RANDOM_ISLANDS_SELECTED), selectedIslands).apply()
			}
		}
		
		// Only hides or shows the boxes and stores the flag; the selected set is kept, so turning
		// use all off brings back the earlier choice.
		requireView().findViewById<Switch>(R.id.useAllIslandsSwitch).setOnCheckedChangeListener { _, isChecked ->
			val visible = if(isChecked) View.GONE else View.VISIBLE
			
			for(cb in checkBoxList){
				cb.first.visibility = visible
			}
			sharedPrefs.edit().putBoolean(getString(R.string.PREFERENCE_KEY_RANDOM_ISLAND_USE_ALL), isChecked).apply()
		}
	}
	
	/**
	 * Defaults to off; each toggle is stored at once with no other effect on the screen.
	 */
	private fun setupNightModePreference(){
		val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
		val useBlackAtNight = sharedPrefs.getBoolean(
			getString(R.string.SHARED_PREFERENCE_KEY_TOTAL_BLACK_NIGHT),
			false
		)
		
		requireView().findViewById<Switch>(R.id.nightModeSwitch).isChecked = useBlackAtNight
		requireView().findViewById<Switch>(R.id.nightModeSwitch).setOnCheckedChangeListener { _, isChecked ->
			sharedPrefs.edit().putBoolean(getString(R.string.SHARED_PREFERENCE_KEY_TOTAL_BLACK_NIGHT), isChecked).apply()
		}
	}
	
	/**
	 * Restores the stored vertical alignment into the radio group, with the resource value as
	 * default, and stores the matching string for each new choice; alignmentToId and idToAlignment
	 * convert between the two forms.
	 */
	private fun setupVerticalAlignmentPreference(){
		val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
		var currentPref = sharedPrefs.getString(
			getString(R.string.PREFERENCE_KEY_VERTICAL_ISLAND_ALIGNMENT),
			getString(R.string.PREFERENCE_VERTICAL_ISLAND_ALIGNMENT_DEFAULT_VALUE)
		)
		
		// getString with a non-null default returns that default when the key is absent, which the
		// !! relies on.
		requireView().findViewById<RadioGroup>(R.id.verticalIslandAlignment).check(alignmentToId(currentPref!!))
		requireView().findViewById<RadioGroup>(R.id.verticalIslandAlignment).jumpDrawablesToCurrentState()
		
		requireView().findViewById<RadioGroup>(R.id.verticalIslandAlignment).setOnCheckedChangeListener { _, checkedId ->
			sharedPrefs.edit().putString(
				getString(R.string.PREFERENCE_KEY_VERTICAL_ISLAND_ALIGNMENT),
				idToAlignment(checkedId)
			).apply()
		}
	}
	
	/**
	 * Maps a stored value to its radio button id by comparing it with each value string. For
	 * example, the pretty-low string selects verticalIslandAlignmentValuePrettyLow, and any
	 * unknown value falls back to the center button, so a stale value still shows a choice.
	 */
	private fun alignmentToId(alignment: String): Int {
		val ret: Int
		if (alignment == this.getString(R.string.vertical_island_alignment_value_high)) {
			ret = R.id.verticalIslandAlignmentValueHigh
		} else if (alignment == this.getString(R.string.vertical_island_alignment_value_pretty_high)) {
			ret = R.id.verticalIslandAlignmentValuePrettyHigh
		} else if (alignment == this.getString(R.string.vertical_island_alignment_value_center)) {
				ret = R.id.verticalIslandAlignmentValueCenter
		} else if (alignment == this.getString(R.string.vertical_island_alignment_value_pretty_low)) {
			ret = R.id.verticalIslandAlignmentValuePrettyLow
		} else if (alignment == this.getString(R.string.vertical_island_alignment_value_low)) {
			ret = R.id.verticalIslandAlignmentValueLow
		} else {
			ret = R.id.verticalIslandAlignmentValueCenter
		}
		return ret
	}
	
	/**
	 * Inverse of alignmentToId; any other id, such as -1 when the group is cleared, stores the
	 * center value, the same fallback as the other direction.
	 */
	private fun idToAlignment(id: Int): String {
		val ret: String
		when (id) {
			R.id.verticalIslandAlignmentValueHigh -> ret = this.getString(R.string.vertical_island_alignment_value_high)
			R.id.verticalIslandAlignmentValuePrettyHigh -> ret = this.getString(R.string.vertical_island_alignment_value_pretty_high)
			R.id.verticalIslandAlignmentValueCenter -> ret = this.getString(R.string.vertical_island_alignment_value_center)
			R.id.verticalIslandAlignmentValuePrettyLow -> ret = this.getString(R.string.vertical_island_alignment_value_pretty_low)
			R.id.verticalIslandAlignmentValueLow -> ret = this.getString(R.string.vertical_island_alignment_value_low)
			else -> ret = this.getString(R.string.vertical_island_alignment_value_center)
		}
		
		return ret
	}
	
	/**
	 * The parallax switch shows the horizontal alignment group only while it is on. The group's
	 * choice is stored under its own key, so it is kept while the switch is off.
	 */
	private fun setupHorizontalAlignmentPreference(){
		val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
		var horizontalAlignmentSwitchValue = sharedPrefs.getBoolean(
			getString(R.string.PREFERENCE_KEY_PARALLAX_BACKGROUND),
			false
		)
		
		requireView().findViewById<Switch>(R.id.horizontalAlignmentSwitch).isChecked = horizontalAlignmentSwitchValue
		requireView().findViewById<Switch>(R.id.horizontalAlignmentSwitch).setOnCheckedChangeListener { _, isChecked ->
			requireView().findViewById<RadioGroup>(R.id.horizontalIslandAlignment).visibility = if(isChecked) View.VISIBLE else View.GONE
			sharedPrefs.edit().putBoolean(getString(R.string.PREFERENCE_KEY_PARALLAX_BACKGROUND), isChecked).apply()
		}
		// Initial visibility comes from the stored flag, since the switch listener only handles
		// later changes.
		requireView().findViewById<RadioGroup>(R.id.horizontalIslandAlignment).visibility = if(horizontalAlignmentSwitchValue) View.VISIBLE else View.GONE
		val currentHorizontalAlignment = sharedPrefs.getString(
			getString(R.string.PREFERENCE_KEY_PARALLAX_ALIGNMENT),
			getString(R.string.PREFERENCE_PARALLAX_ALIGNMENT_DEFAULT_VALUE)
		)
		requireView().findViewById<RadioGroup>(R.id.horizontalIslandAlignment).check(horizontalAlignmentToId(currentHorizontalAlignment!!))
		requireView().findViewById<RadioGroup>(R.id.horizontalIslandAlignment).jumpDrawablesToCurrentState()
		
		requireView().findViewById<RadioGroup>(R.id.horizontalIslandAlignment).setOnCheckedChangeListener { _, checkedId ->
			sharedPrefs.edit().putString(getString(R.string.PREFERENCE_KEY_PARALLAX_ALIGNMENT),
				idToHorizontalAlignment(checkedId)).apply()
		}
	}
	
	/**
	 * Compares the stored value with the three value strings; an unknown value selects the left
	 * button, the same fallback as idToHorizontalAlignment.
	 */
	private fun horizontalAlignmentToId(alignment: String): Int{
		
		return if (alignment == getString(R.string.parallax_island_alignment_value_left)) {
			R.id.horizontalIslandAlignmentLeft
		} else if (alignment == getString(R.string.parallax_island_alignment_value_center)) {
			R.id.horizontalIslandAlignmentCenter
		} else if (alignment == getString(R.string.parallax_island_alignment_value_right)) {
			R.id.horizontalIslandAlignmentRight
		} else {
			R.id.horizontalIslandAlignmentLeft
		}
	}
	
	/**
	 * Any id outside the three buttons, such as -1 when nothing is checked, stores the left value.
	 */
	private fun idToHorizontalAlignment(id: Int): String{
		
		return when (id) {
			R.id.horizontalIslandAlignmentLeft -> getString(R.string.parallax_island_alignment_value_left)
			R.id.horizontalIslandAlignmentCenter -> getString(R.string.parallax_island_alignment_value_center)
			R.id.horizontalIslandAlignmentRight -> getString(R.string.parallax_island_alignment_value_right)
			else -> getString(R.string.parallax_island_alignment_value_left)
		}
	}
	
	/**
	 * Implemented by the host activity, which performs the purchase for the given product id.
	 */
	interface SupportFragmentInterface {
		fun purchaseIabProduct(productId: String)
	}
}

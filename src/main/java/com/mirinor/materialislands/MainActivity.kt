/*
 * Shows a three-tab pager and binds to the in-app billing service, then loads product data in the
 * background. Once the service connects, a chain of AsyncTask runnables checks billing support,
 * fetches details for the SKUs in a resource array, fetches owned items, builds product objects,
 * and sorts the drink products by price. Each service call passes control to the next step only
 * when its response code is 0. The results are published to MyApplication.iabProductBean. The
 * nullable inAppBillingService is the shared state: it is set on connect and cleared on
 * disconnect. The SupportFragmentInterface callback starts purchases, and a successful purchase
 * result reruns the whole chain to refresh ownership.
 */
package com.mirinor.materialislands

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.ServiceConnection
import android.os.AsyncTask
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.view.Menu
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.android.vending.billing.IInAppBillingService
import com.google.android.material.tabs.TabLayout

import org.json.JSONException
import org.json.JSONObject

/**
 * Hosts the tabbed UI and owns the billing connection used by every billing call below.
 */
class MainActivity : AppCompatActivity(), SupportFragment.SupportFragmentInterface {


    private val TAG = "MainActivity"

    // In App Billing Values
    private var inAppBillingService: IInAppBillingService? = null
    /**
     * Bundle keys and values of the billing service's AIDL protocol; a response code of 0 is the
     * only value treated as success.
     */
    private val IAB_LIBRARY_RESPONSE_CODE_KEY = "RESPONSE_CODE"
    private val IAB_LIBRARY_PRODUCT_TYPE_INAPP = "inapp"
    /**
     * The action is paired with an explicit package so bindService targets the store's service;
     * Android 5.0 and later reject implicit service intents.
     */
    private val IAB_LIBRARY_INTENT_SERVICE = "com.android.vending.billing.InAppBillingService.BIND"
    private val IAB_LIBRARY_INTENT_PACKAGE = "com.android.vending"
    private val IAB_LIBRARY_ITEM_ID_LIST_KEY = "ITEM_ID_LIST"
    private val IAB_LIBRARY_DETAILS_LIST_KEY = "DETAILS_LIST"
    private val IAB_LIBRARY_PRODUCT_ID_KEY = "productId"
    private val IAB_LIBRARY_TITLE_KEY = "title"
    private val IAB_LIBRARY_DESCRIPTION_KEY = "description"
    private val IAB_LIBRARY_PRICE_KEY = "price"
    private val IAB_LIBRARY_PRICE_AMOUNT_MICROS_KEY = "price_amount_micros"
    private val IAP_LIBRARY_INAPP_PURCHASE_ITEM_LIST_KEY = "INAPP_PURCHASE_ITEM_LIST"
    private val IAB_LIBRARY_BUY_INTENT_KEY = "BUY_INTENT"

    // Navigation Values
    private val OFFSCREEN_PAGE_LIMIT: Int = 2

    // Purchase Product Request
    private val PURCHASE_PRODUCT_REQUEST_CODE: Int = 2

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.main_menu, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must precede setupNavigation, whose findViewById calls need this layout.
        setContentView(R.layout.main)

        setupNavigation()

        val serviceIntent = Intent(IAB_LIBRARY_INTENT_SERVICE)
        serviceIntent.setPackage(IAB_LIBRARY_INTENT_PACKAGE)
        // Binding is asynchronous, so inAppBillingService stays null until onServiceConnected runs
        // and starts the product chain.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)

    }

    // Checks if the phone supports In App Billing
    private fun checkIsBillingSupported() {
        AsyncTask.execute(Runnable {
            try {
                // Uses billing API version 3 for one-time "inapp" products.
                val response = inAppBillingService!!.isBillingSupported(3, packageName, IAB_LIBRARY_PRODUCT_TYPE_INAPP)
                if (response == 0) {
                    checkForPurchasableItems()
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        })
    }

    // Finds products that are purchasable
    private fun checkForPurchasableItems() {
        AsyncTask.execute(Runnable {

            val productIds = resources.getStringArray(R.array.iab_sku_key_array)
            // Copied into an ArrayList because putStringArrayList accepts only that type.
            val stringProcutIdArrayList: ArrayList<String> = ArrayList(productIds.asList())
            val purchaseableProductsBundle: Bundle = Bundle()
            purchaseableProductsBundle.putStringArrayList(IAB_LIBRARY_ITEM_ID_LIST_KEY, stringProcutIdArrayList)
            try {
                // The returned Bundle carries RESPONSE_CODE and DETAILS_LIST, a list of JSON
                // strings, one per known SKU.
                val purchaseableItemsDetails = inAppBillingService!!.getSkuDetails(3, packageName, IAB_LIBRARY_PRODUCT_TYPE_INAPP, purchaseableProductsBundle)
                val response = purchaseableItemsDetails.getInt(IAB_LIBRARY_RESPONSE_CODE_KEY)
                if (response == 0) {
                    // The details bundle is forwarded so the next step can join it with the owned
                    // items.
                    checkForPurchasedItems(purchaseableItemsDetails)
                }

            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        })
    }

    // Finds products our user has purchased
    private fun checkForPurchasedItems(purchasableItemsBundle: Bundle) {
        AsyncTask.execute(Runnable {
            try {
                // A null continuation token requests the first page of owned items.
                val purchasedItemsDetails = inAppBillingService!!.getPurchases(3, packageName, IAB_LIBRARY_PRODUCT_TYPE_INAPP, null)
                val response = purchasedItemsDetails.getInt(IAB_LIBRARY_RESPONSE_CODE_KEY)
                if (response == 0) {
                    sortThroughPurchasableItems(purchasableItemsBundle, purchasedItemsDetails)
                }

            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        })
    }

    private fun sortThroughPurchasableItems(purchasableItemsBundle: Bundle, purchasedItemsBundle: Bundle) {
        AsyncTask.execute(Runnable {
            try {
                // Bundle -> List(String) (of Purchased Products)
                val purchasedItemStringIdDeveloperPayload = purchasedItemsBundle.getStringArrayList(IAP_LIBRARY_INAPP_PURCHASE_ITEM_LIST_KEY) ?: ArrayList()

                val sortedDrinkProductList: MutableList<DrinkProduct> = ArrayList()

                // Bundle -> Array of JSON String
                val itemDetails = purchasableItemsBundle.getStringArrayList(IAB_LIBRARY_DETAILS_LIST_KEY) ?: ArrayList()

                // Loop through the JSON
                for (json in itemDetails) {
                    val itemDetailsJSON = JSONObject(json)
                    val productId = itemDetailsJSON.getString(IAB_LIBRARY_PRODUCT_ID_KEY)
                    // The lazy regex removes each parenthesised group and one following space, so
                    // "Tea (Big) Cup" becomes "Tea Cup".
                    val title: String = itemDetailsJSON.getString(IAB_LIBRARY_TITLE_KEY).replace("\\(.*?\\) ?".toRegex(), "")
                    // Owned status is an exact match of the productId against the owned SKU
                    // strings.
                    val isPurchased: Boolean = purchasedItemStringIdDeveloperPayload.contains(productId)

                    // A "weather" SKU, matched case-insensitively, updates its own bean entry and
                    // is never added to the drink list.
                    if (productId.equals("weather", true)) {
                        val iabProductBean = MyApplication.iabProductBean
                        val description = itemDetailsJSON.getString(IAB_LIBRARY_DESCRIPTION_KEY)
                        val price = itemDetailsJSON.getString(IAB_LIBRARY_PRICE_KEY)
                        // Kept as a string here and parsed to Long only when sorting.
                        val priceAmountMicros = itemDetailsJSON.getString(IAB_LIBRARY_PRICE_AMOUNT_MICROS_KEY)
                        iabProductBean.updateWeatherProduct(IabProduct(stringId = productId, title = title, description = description, price = price, priceAmountMicros = priceAmountMicros, isPurchased = isPurchased))
                    } else {
                        // Maps the SKU string to a product type, which selects both image
                        // resources.
                        val productType = StaticIabProductInformation.getIdProductFromStringId(productId)
                        val description = itemDetailsJSON.getString(IAB_LIBRARY_DESCRIPTION_KEY)
                        val price = itemDetailsJSON.getString(IAB_LIBRARY_PRICE_KEY)
                        val priceAmountMicros = itemDetailsJSON.getString(IAB_LIBRARY_PRICE_AMOUNT_MICROS_KEY)
                        val productImage = StaticIabProductInformation.getProductImage(productType)
                        val productImageWhenDonated = StaticIabProductInformation.getProductImageWhenDonated(productType)
                        sortedDrinkProductList.add(
                                DrinkProduct(
                                        productId = productType,
                                        stringId = productId,
                                        title = title,
                                        description = description,
                                        price = price,
                                        priceAmountMicros = priceAmountMicros,
                                        isPurchased = isPurchased,
                                        productImageResource = productImage,
                                        productImageWhenDonatedResource = productImageWhenDonated
                                )
                        )
                    }


                }
                // Hands off only after the whole list is built, so consumers never see a partial
                // list.
                sortIabProductsByCost(sortedDrinkProductList)
            } catch (e: JSONException) {
                // One malformed JSON entry aborts the loop, and no drink list is published for
                // this run.
                e.printStackTrace()
            }
        })

    }

    private fun sortIabProductsByCost(drinkProductList: MutableList<DrinkProduct>) {
        AsyncTask.execute {
            // Sorts in ascending micros order, so 990000 comes before 1990000. Equal prices fall
            // back to a lexicographic title comparison.
            drinkProductList.sortWith(Comparator { drinkProduct1, drinkProduct2 ->
                val price1 = drinkProduct1.priceAmountMicros.toLong()
                val price2 = drinkProduct2.priceAmountMicros.toLong()
                if (price1 != price2) {
                    return@Comparator if (price1 > price2) 1 else -1
                }
                drinkProduct1.title.compareTo(drinkProduct2.title)
            })

            val iabProductBean = MyApplication.iabProductBean
            // Publishes the sorted list; the weather product was already stored in the previous
            // step.
            iabProductBean.updateDrinkProductList(drinkProductList)
        }
    }

    private fun setupNavigation() {
        // Get Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Get ViewPager
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        // Get Tab Layout
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)

        // Fragment Titles
        val liveWallpaperTitle: String = getString(R.string.live_wallpaper_fragment_title)
        val staticWallpaperTitle: String = getString(R.string.static_wallpaper_fragment_title)
        val supportTitle: String = getString(R.string.support_fragment_title)


        // Set support Action Bar to Toolbar to enable overflow menu
        setSupportActionBar(toolbar)

        // Setup ViewPager Adapter
        val adapter = MainFragmentAdapter(supportFragmentManager)
        // Tabs appear in the order the fragments are added here.
        adapter.addFragment(LiveWallpaperFragment(), liveWallpaperTitle)
        adapter.addFragment(StaticWallpaperFragment(), staticWallpaperTitle)
        adapter.addFragment(SupportFragment(), supportTitle)
        viewPager.adapter = adapter

        // Limit offscreen pages
        viewPager.offscreenPageLimit = OFFSCREEN_PAGE_LIMIT

        // Setup Tabbed Navigation
        tabLayout.setupWithViewPager(viewPager)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds only while a service interface is held.
        if (inAppBillingService != null) {
            unbindService(serviceConnection)
        }
    }

    override fun purchaseIabProduct(productId: String) {
        try {
            // Requests a buy intent with an empty developer payload; the returned Bundle holds
            // RESPONSE_CODE and a BUY_INTENT PendingIntent.
            val buyIntentBundle = inAppBillingService!!.getBuyIntent(3, packageName, productId, IAB_LIBRARY_PRODUCT_TYPE_INAPP, "")
            val response = buyIntentBundle.getInt(IAB_LIBRARY_RESPONSE_CODE_KEY)

            if (response == 0) {

                // Null if the key is absent; the !! below then throws and reaches the
                // NullPointerException handler.
                val buyIntent = buyIntentBundle.getParcelable<PendingIntent>(IAB_LIBRARY_BUY_INTENT_KEY)

                // Launches the purchase UI. Its result arrives in onActivityResult under
                // PURCHASE_PRODUCT_REQUEST_CODE.
                try {

                    // Start the purchase flow
                    startIntentSenderForResult(buyIntent!!.intentSender, PURCHASE_PRODUCT_REQUEST_CODE, Intent(), 0, 0, 0)

                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                    purchaseFailedToast()
                }
            } else {
                purchaseFailedToast()
            }

        } catch (e: RemoteException) {
            e.printStackTrace()
            purchaseFailedToast()
        } catch (e: NullPointerException) {
            e.printStackTrace()
            purchaseFailedToast()
        }
    }

    internal fun purchaseFailedToast() {
        // Posted to the UI thread so it can be called from any thread.
        runOnUiThread {
            Toast.makeText(applicationContext, getString(R.string.MAIN_ACTIVITY_PURCHASE_FAILED_PLEASE_TRY_AGAIN), Toast.LENGTH_SHORT).show()
        }
    }

    // Service ServiceConnection -> Binds to InAppBilling Service
    private var serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            // Later !! calls on the service will throw until it reconnects.
            inAppBillingService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Wraps the binder in the AIDL interface, then starts the support check chain.
            inAppBillingService = IInAppBillingService.Stub.asInterface(service)
            checkIsBillingSupported()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == PURCHASE_PRODUCT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful purchase reruns the full chain so the isPurchased flags refresh. A
                // cancelled or failed flow leaves the product data unchanged.
                checkIsBillingSupported()
            }
        } else {
            // Results for any other request code go to the default handling.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}

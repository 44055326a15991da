package com.mirinor.materialislands

import android.app.Application

/**
 * Creates the app-wide product and location beans once, before any activity or wallpaper service.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        iabProductBean = IabProductBean()
        locationBean = LocationBean(this)
    }

    companion object {
        @JvmStatic
        lateinit var iabProductBean: IabProductBean

        @JvmStatic
        lateinit var locationBean: LocationBean
    }
}

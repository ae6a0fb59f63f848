package com.pribenor.weshopandroid.im

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the app's activities: the app is in the foreground while one of them is started, and the
 * created ones are kept so that removeAllActivity can finish them all (on exit).
 */
class Foreground private constructor() : Application.ActivityLifecycleCallbacks {
    private var started = 0
    private val activities = ArrayList<Activity>()

    val isForeground: Boolean
        get() = started > 0

    /**
     * Finishes every activity that is still alive.
     */
    fun removeAllActivity() {
        for (activity in ArrayList(activities)) {
            activity.finish()
        }
        activities.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        started--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        private lateinit var instance: Foreground

        /**
         * Registers the tracker with the application; called once, from Application.onCreate.
         */
        fun init(application: Application): Foreground {
            instance = Foreground()
            application.registerActivityLifecycleCallbacks(instance)
            return instance
        }

        fun get(): Foreground = instance
    }
}

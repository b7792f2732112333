package com.ixdeto.thebeast

import com.ixdeto.thebeast.utils.PreferenceUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Application start (its own class: what it starts stays in the JVM's statics). */
@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {

    /** The crash handler and analytics start only once the privacy flag is stored. */
    @Test
    fun sdksStartOnlyAfterPrivacyFlag() {
        val app = (RuntimeEnvironment.getApplication() as MainApplication)
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertFalse(SensorsDataAPI.sharedInstance().isAutoTrackEnabled)
        PreferenceUtils.setPrivacyRuleIsShowed(app, "privacyDialogShowed")
        app.onCreate()
        assertNotSame(handler, Thread.getDefaultUncaughtExceptionHandler())
        assertTrue(SensorsDataAPI.sharedInstance().isAutoTrackEnabled)
    }
}

package com.ixdeto.thebeast

import android.content.Intent
import com.google.android.material.tabs.TabLayout
import com.ixdeto.thebeast.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher and the main screen; against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /** The launcher fetches the configuration and opens the main screen with its extras. */
    @Test
    fun launcherFetchesConfigurationAndOpensMainScreen() {
        StandInBackend.pointAppAt()
        val app = (RuntimeEnvironment.getApplication() as MainApplication)
        val next = launch()
        assertEquals(MainTabHostFragmentActivity::class.java.name, next.component!!.className)
        assertTrue(next.hasExtra(Constant.EXTRA_INDEX_URL))
        assertTrue(next.hasExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_TYPE))
        // the configuration the stand-in computed (its whitelist names the host it was asked on) was stored
        assertTrue(PreferenceUtils.getSystemConfiguration(app)!!.contains("127.0.0.1"))
    }

    /** When the configuration call fails, the main screen still opens. */
    @Test
    fun launcherOpensMainScreenWhenConfigurationFails() {
        StandInBackend.pointAppAt(StandInBackend.closedPort())
        val next = launch()
        assertEquals(MainTabHostFragmentActivity::class.java.name, next.component!!.className)
        StandInBackend.pointAppAt()
    }

    /** The main screen switches tabs and routes the deep link it is opened with. */
    @Test
    fun mainScreenSwitchesTabsAndRoutesDeepLink() {
        StandInBackend.pointAppAt()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainTabHostFragmentActivity::class.java)
                .putExtra(Constant.DEEPLINK_STRING, "beastapp://my")
        val controller = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java, intent).setup()
        val main = controller.get()
        idle()
        val tabs = main.findViewById<TabLayout>(R.id.tablayout_tab)
        // the deep link goes out as a VIEW intent; the manifest's beastapp:// activity dispatches it back here
        val view = shadowOf(main).nextStartedActivity
        assertEquals("beastapp://my", view.dataString)
        val routed = StandInBackend.dispatch(view)!!
        assertEquals(MainTabHostFragmentActivity::class.java.name, routed.component!!.className)
        assertSame("the running main screen takes it", main, StandInBackend.deliver(routed, controller).get())
        idle()
        assertEquals(4, tabs.selectedTabPosition)
        tabs.getTabAt(1)!!.select()
        idle()
        assertEquals(1, main.findViewById<com.ixdeto.thebeast.coustomview.NoScrollViewPager>(R.id.viewpager_fragment).currentItem)
    }

    private fun launch(): Intent {
        val next = StandInBackend.launchFromLauncher()
        assertNotNull("the launcher opened no screen", next)
        return next!!
    }

    private fun idle() = StandInBackend.idle()
}

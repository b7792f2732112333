package com.ixdeto.thebeast

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: the app from its launcher against the stand-in backend, as Android runs it (MainApplication,
 * LaunchActivity from the manifest's launcher intent, then the main screen it opens), printing each tab.
 * Run: mvn -B test -Dtest=AppStartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppStartRun {

    @Test
    fun startAndShowTheFiveTabs() {
        StandInBackend.pointAppAt()
        println("== stand-in backend on http://127.0.0.1:${StandInBackend.port}/")
        val next = StandInBackend.launchFromLauncher()
        println("== LaunchActivity opened ${next!!.component?.className} extras=${next.extras?.keySet()?.associateWith { next.extras!!.get(it) }}")
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java, next).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tablayout_tab)
        for (i in 0 until tabs.tabCount) {
            tabs.getTabAt(i)!!.select()
            settle()
            println("== tab $i")
            val pager = main.findViewById<ViewGroup>(R.id.viewpager_fragment)
            val shown = (main as FragmentActivity).supportFragmentManager.fragments.firstOrNull { it.isVisible && it.userVisibleHint && it.view?.parent === pager }
            val root = shown?.view ?: pager
            printTexts(root)
        }
    }

    private fun printTexts(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is WebView) println("  [web] ${v.url ?: shadowOf(v).lastLoadedUrl}")
        if (v is TextView && !v.text.isNullOrBlank()) println("  ${v.text}")
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }

    /** Lets the tab's calls to the stand-in come back (they run on RxJava io threads). */
    private fun settle() {
        val end = System.currentTimeMillis() + 1_500
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(50) }
    }

    private fun idle() = StandInBackend.idle()
}

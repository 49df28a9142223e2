/*
 * Checks that the splash screen shows its guide and a log-in button on a first launch, and goes on
 * to LoginActivity on a later launch.
 */
package com.branora.bfydapp

import android.view.View
import com.branora.Host
import com.branora.bfydapp.ui.LoginActivity
import com.branora.bfydapp.ui.SplashActivity
import com.branora.host.HostRunner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HostRunner::class)
class SplashTest {
    @Test
    fun firstLaunchShowsTheGuideAndALaterOneOpensLogin() {
        val splash = Host.launch(SplashActivity::class.java)
        assertTrue(Host.runUntil { splash.findViewById<View>(R.id.indicator).visibility == View.VISIBLE })
        assertTrue(splash.findViewById<View>(R.id.btn_login).isShown)

        // Launched again in the same run, so the first launch above now counts as an earlier one.
        Host.launch(SplashActivity::class.java)
        assertTrue(Host.runUntil { Host.current is LoginActivity })
    }
}

package com.branora

import android.app.Activity
import com.branora.bfydapp.ui.SplashActivity
import com.branora.host.HostRunner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app: the stand-in server (HostRunner), then SplashActivity, letting the app run and
 * writing a PNG of each screen it reaches under target/screens. Run: mvn test -Dtest=Start
 */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val seen = mutableListOf<Activity>(Host.launch(SplashActivity::class.java))
        val shoot = { Host.shot(seen.last(), "${seen.size}-${seen.last().javaClass.simpleName}") }
        Host.runUntil(System.getProperty("seconds", "5").toDouble()) {
            if (Host.current !== seen.last()) { shoot(); seen += Host.current!! }
            false
        }
        shoot()
    }
}

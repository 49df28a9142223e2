package com.branora.host

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.TestLifecycle
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import standin.StandInServer

/**
 * Robolectric with the stand-in server started once for the whole run, outside the sandbox, and
 * the setting Const reads ("bfyd.server") pointed at it before the app loads; each test starts fresh
 * (FreshStart).
 */
class HostRunner(k: Class<*>) : RobolectricTestRunner(k) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("standin").doNotAcquirePackage("com.branora.host").build()

    override fun getTestLifecycleClass(): Class<out TestLifecycle> = com.branora.FreshStart::class.java

    companion object {
        @JvmStatic
        val server: StandInServer = StandInServer().start().also { System.setProperty("bfyd.server", it.url) }
    }

    init { server }
}

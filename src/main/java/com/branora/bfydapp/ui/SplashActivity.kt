/*
 * Shows a welcome background, waits one second on a timer and then picks the next screen from the
 * LoginPresenter's saved state. On a first run it reveals a horizontally paging indicator list and
 * calls the presenter's firstRun. Otherwise the stored auto-login setting either logs in with the
 * saved account or goes straight to LoginActivity. The LoginView callbacks each start one screen
 * and finish this one.
 */
package com.branora.bfydapp.ui

import android.os.Bundle
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.branora.bfydapp.R
import com.branora.bfydapp.adapter.IndicatorAdapter
import com.branora.bfydapp.present.LoginPresenter
import com.branora.bfydapp.present.LoginView
import com.branora.bfydapp.ui.main.MainActivity
import com.branora.comm.BaseActivity
import com.branora.util.AnkoInternals
import com.branora.util.RecyclerViewHelp
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import kotterknife.bindView

class SplashActivity : BaseActivity(), LoginView {
    override val layout: Int = R.layout.activity_splash
    val mVprIndicator by bindView<RecyclerView>(R.id.rec_indicator)
    /**
     * Delegates.notNull throws if this is read before it is set, and it is assigned only inside
     * firstRun.
     */
    var mIndicatorAdapter by Delegates.notNull<IndicatorAdapter>()
    val indicator by bindView<View>(R.id.indicator)
    val btnToLogin by bindView<View>(R.id.btn_login)
    val splashPresent: LoginPresenter by lazy { LoginPresenter(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.drawable.ico_welcom)
        // The timer result is moved to the main thread because the handler shows views and starts
        // activities.
        Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(l: Long) {
                        if (splashPresent.isFirstRun) {
                            firstRun()
                        } else {
                            if (splashPresent.isAutoLogin) {
                                val user = splashPresent.savedUser()
                                // A missing saved user falls back to an empty account and password
                                // rather than skipping the login call.
                                splashPresent.login(user?.faccount ?: "", user?.fpassword ?: "", true)
                            } else {
                                toLoginUI()
                            }
                        }
                    }

                })

    }

    override fun initView() {
        super.initView()
        // Lets the user leave the first-run indicator and go to the login screen.
        btnToLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                toLoginUI()
            }
        })
    }

    override fun toSetUI() {
        AnkoInternals.internalStartActivity(this, CompleteInfoActivity::class.java, arrayOf())
        finish()
    }

    override fun toMainUI() {
        AnkoInternals.internalStartActivity(this, MainActivity::class.java, arrayOf())
        finish()
    }

    override fun toLoginUI() {
        AnkoInternals.internalStartActivity(this, LoginActivity::class.java, arrayOf())
        finish()
    }

    fun firstRun() {
        indicator.visibility = View.VISIBLE
        splashPresent.firstRun()
        mIndicatorAdapter = IndicatorAdapter()
        RecyclerViewHelp.layoutManager(mVprIndicator, 0, false, false)
        mVprIndicator.adapter = mIndicatorAdapter
        // PagerSnapHelper makes the list settle on one item per swipe, so the indicator behaves
        // like a pager.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(mVprIndicator)
    }
}

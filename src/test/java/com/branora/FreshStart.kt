package com.branora

import com.branora.bfydapp.model.Property
import com.branora.util.App
import org.robolectric.DefaultTestLifecycle
import java.lang.reflect.Method

/**
 * Each test starts as a new install: what a real process would not carry over from an earlier test
 * (the app's cached user, its local database, its settings) is emptied after the app is created.
 */
class FreshStart : DefaultTestLifecycle() {
    override fun beforeTest(method: Method) {
        super.beforeTest(method)
        App.exitLogin()
        App.db.getDb().dropDb()
        Property.preferences.preferences.edit().clear().commit()
    }
}

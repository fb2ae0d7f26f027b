/*
 * Publishes the Application's context and resources in companion lateinit fields, and reading
 * either before onCreate has run throws UninitializedPropertyAccessException.
 */
package b.a.a.d.a

import android.app.Application
import android.content.Context
import android.content.res.Resources

class a : Application() {
    override fun onCreate() {
        super.onCreate()
        Companion.applicationContext = applicationContext
        Companion.resources = resources
    }

    companion object {
        lateinit var applicationContext: Context
        lateinit var resources: Resources
    }
}

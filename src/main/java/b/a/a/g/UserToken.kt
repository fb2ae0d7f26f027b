/*
 * The token lives under key "token" in the private "user" file, and get returns null until save
 * has run once.
 */
package b.a.a.g

import android.content.Context

// The user token that userInitiate obtained, kept in the app's SharedPreferences.
object UserToken {
    private val preferences
        get() = b.a.a.d.a.a.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)

    fun get(): String? = preferences.getString("token", null)

    /**
     * apply updates the in-memory value at once and writes to disk in the background.
     */
    fun save(token: String) = preferences.edit().putString("token", token).apply()
}

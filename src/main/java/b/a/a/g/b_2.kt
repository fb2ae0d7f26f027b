package b.a.a.g

import android.content.Context

// The user token that userInitiate obtained, kept in the app's SharedPreferences.
object b_2 {
    private val preferences
        get() = b.a.a.d.a.a.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)

    fun a(): String? = preferences.getString("token", null)

    fun a(token: String) = preferences.edit().putString("token", token).apply()
}

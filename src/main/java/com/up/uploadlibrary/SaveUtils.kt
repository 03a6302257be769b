/*
 * Stores boolean flags, chiefly the one under IS_POST, in a private SharedPreferences file that
 * init opens once and every later call reuses.
 */
package com.up.uploadlibrary

import android.content.Context
import android.content.SharedPreferences

object SaveUtils {


    val IS_POST ="is_post"


    private var shared: SharedPreferences? = null


    fun init(context: Context) {
        shared =
            context.applicationContext.getSharedPreferences("MY_SP", Context.MODE_PRIVATE)
    }
    fun isPost(): Boolean {
        return queryBoolean(IS_POST,false)
    }
    fun setPost(value: Boolean) {
        saveBoolean(IS_POST,value)
    }

    private fun getShared(): SharedPreferences {
        // Throws NullPointerException if init has not run yet, so init must come before any save
        // or query.
        return shared!!
    }

    fun saveBoolean(key: String, value: Boolean) {
        getShared().edit().putBoolean(key,value).apply()
    }

    fun queryBoolean(key: String, defaultValue: Boolean): Boolean {
        return getShared().getBoolean(key,defaultValue)
    }

}

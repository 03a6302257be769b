/*
 * Checks that the posted flag written by setPost survives a fresh init over the same application,
 * and that queryBoolean hands back its default for a key never written.
 */
package com.up.uploadlibrary

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SaveUtilsTest {

    @Test
    fun postedFlagIsStoredInSharedPreferences() {
        SaveUtils.init(RuntimeEnvironment.getApplication())
        assertFalse(SaveUtils.isPost())
        SaveUtils.setPost(true)
        SaveUtils.init(RuntimeEnvironment.getApplication())
        assertTrue(SaveUtils.isPost())
        assertTrue(SaveUtils.queryBoolean("never_saved", true))
    }
}

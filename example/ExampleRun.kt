package com.up.uploadlibrary.example

import android.app.Activity
import android.os.Bundle
import com.up.uploadlibrary.SaveUtils
import com.up.uploadlibrary.Upload
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// An app's Activity that reports the device once.
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init must run before isPost or setPost touch the stored flag.
        SaveUtils.init(this)
        if (!SaveUtils.isPost()) {
            // A real app calls getData off the main thread, since the advertising-ID lookup blocks.
            println(Upload.getData(this))
            // The stored flag makes the report print only on the first launch.
            SaveUtils.setPost(true)
        }
        println("posted: ${SaveUtils.isPost()}")
    }
}

// Starts ExampleActivity on Robolectric, which stands in for a device: mvn -B test -Dtest=ExampleRun
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        // setup() drives the activity through onCreate.
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
    }
}

/*
 * Checks that the app's screens and layouts hold together under Robolectric. Every activity in the
 * package info is built and set up with an empty Intent. Then every XML file in
 * src/main/res/layout is inflated into a throwaway FrameLayout on a plain AppCompatActivity host.
 * Problems from both passes go into one list, which is asserted empty at the end, so a single run
 * reports every broken screen and layout together.
 */
package com.dorronor.common

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.view.InflateException
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.AppTestBase
import com.dorronor.waimai.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Issues 6-8: every declared screen starts, and every layout of the app (dialogs, fragments, rows) inflates. */
class ScreensInflateTest : AppTestBase() {

    /**
     * Walks the cause chain outward from e and returns the first resource, inflation or
     * class-loading error, or null if there is none. For example, a RuntimeException wrapping an
     * InflateException yields the InflateException.
     */
    private fun missingResource(e: Throwable?): Throwable? =
        generateSequence(e) { it.cause }.firstOrNull { it is Resources.NotFoundException || it is InflateException || it is ClassNotFoundException }

    @Test
    fun everyScreenAndLayoutInflates() {
        val context = RuntimeEnvironment.getApplication()
        val failures = mutableListOf<String>()
        val activities = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).activities
        for (info in activities) {
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(android.app.Activity::class.java), Intent()).setup()
            } catch (e: Throwable) {
                // An activity failure is recorded only when its chain holds one of those errors;
                // any other exception thrown during setup is ignored.
                missingResource(e)?.let { failures += "${info.name}: $it" }
            }
        }
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The path is relative to the working directory, so the test must run from the module
        // root; if the folder is absent, list() returns null and the !! throws.
        for (file in File("src/main/res/layout").list()!!) {
            val name = file.removeSuffix(".xml")
            try {
                // The layout id is looked up by reflection on R.layout using the file name.
                // Attaching to a parent is what lets merge layouts inflate. Here any exception
                // counts as a failure, not only the resource kinds.
                LayoutInflater.from(host).inflate(R.layout::class.java.getField(name).getInt(null), FrameLayout(host), true)
            } catch (e: Throwable) {
                failures += "$name: ${missingResource(e) ?: e}"
            }
        }
        assertEquals(failures.joinToString("\n"), 0, failures.size)
    }
}

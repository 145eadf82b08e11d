package com.dravelin.agoa

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.ui.activities.LoginActivity
import com.dravelin.agoa.ui.activities.SubstationsActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app (README): the replacement server, then the launcher activity under Robolectric;
 * with -Dagoa.user and -Dagoa.password it signs in on the login screen. Each screen reached is
 * written as a PNG to target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher : AppTest() {
    private val folder = File("target/screens").apply { mkdirs() }
    private var count = 0

    /** Writes the screen once its answers are shown: the airports screen once its rows and their flags are. */
    private fun shoot(activity: Activity): Activity {
        val view = activity.window.decorView
        waitUntil {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 1080, 1920)
            val rows = activity.findViewById<RecyclerView>(R.id.recyclerview)?.children?.toList().orEmpty()
            activity !is SubstationsActivity || rows.isNotEmpty() && rows.all { it.findViewById<ImageView>(R.id.image).drawable != null }
        }
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(folder, "%02d-%s.png".format(++count, activity.javaClass.simpleName)).outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return activity
    }

    @Test
    fun start() {
        shoot(launch())
        val login = shoot(next())
        val user = System.getProperty("agoa.user")
        if (login is LoginActivity && user != null) {
            type(login, R.id.username, user)
            click(login, R.id.login)
            waitUntil { login.password.visibility == View.VISIBLE }
            type(login, R.id.password, System.getProperty("agoa.password") ?: "")
            click(login, R.id.login)
            shoot(next())
        }
        println("Screens written to ${folder.absolutePath}")
    }
}

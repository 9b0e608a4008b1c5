/*
 * Uses the shared helpers: registerStore runs before startMain, and shownTexts covers the whole
 * decor view. That view is then drawn at its laid-out size into an ARGB bitmap and saved as a PNG
 * at quality 100. The qualifiers fix the screen, so the picture's size follows from them.
 */
package dranevik.vocabulary.toeic

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as the phone would (MyApplication, then MainActivity from the manifest), prints
 * what the main screen shows and saves a picture of it to target/main-screen.png. Not part of the
 * test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        registerStore()
        val screen = startMain().window.decorView
        shownTexts(screen).forEach { println(it) }
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // The target directory must already exist, or opening the stream throws.
        File("target/main-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/main-screen.png")
    }
}

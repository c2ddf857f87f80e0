/*
 * Robolectric tests drive the app end to end on the JVM. Before each test, the external storage
 * folder is set and the ZipExtractor folder under it is wiped. Each test then writes files there
 * and starts either the launcher grid or the folder browser. It taps entries by their shown name
 * and checks the started intent, the opened screen, a toast, the audio dialog or the ads log. The
 * helpers build on each other: open uses browse and tap, and tap and names read the list's
 * adapter.
 */
package com.cyrimex

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AppTest {
    // One external storage folder for every test, since FileProvider keeps the first one that it saw.
    private val storage = File("target/sdcard").absoluteFile
    private val root = File(storage, "ZipExtractor")

    @Before
    fun emptyStorage() {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        // Wiping the folder keeps one test's files out of the next test's listings.
        // missingFolderGivesEmptyGrid relies on this folder being absent.
        root.deleteRecursively()
    }

    /**
     * Creating the parent folders lets "docs/a.txt" also make the docs folder. The returned File
     * is reused for ImageIO.write and for media registration.
     */
    private fun file(name: String, text: String = "x") = File(root, name).apply { parentFile!!.mkdirs(); writeText(text) }

    /** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry. */
    @Suppress("UNCHECKED_CAST")
    private fun launch(): AppCompatActivity {
        val context = RuntimeEnvironment.getApplication()
        // Taking the launch intent from the package manager makes the test follow the manifest's
        // launcher entry rather than a hard-coded activity class.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val type = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        // setup() runs create, start and resume, so views and adapters exist when the activity is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Sorting makes the assertions independent of listing order, for example ["docs", "b.zip"]
     * becomes ["b.zip", "docs"].
     */
    private fun names(list: AdapterView<*>) = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }.sorted()

    /**
     * first() throws if no item has that name, which fails the test. The click passes a null view
     * and id 0, so only the position identifies the item.
     */
    private fun tap(list: AdapterView<*>, name: String) =
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == name }, 0)

    private fun browse(folder: File = root): Pair<ActivityShowData, AdapterView<*>> {
        val activity = Robolectric.buildActivity(ActivityShowData::class.java,
            Intent().putExtra("path", folder.absolutePath)).setup().get()
        return activity to activity.findViewById(R.id.list_view)
    }

    /** Taps a file in the browser and returns the intent that it started. */
    private fun open(name: String): Intent {
        val (activity, list) = browse()
        tap(list, name)
        // nextStartedActivity removes and returns the oldest intent started by this activity, or
        // null when none was started.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun launcherShowsExtractedEntriesAndOpensOne() {
        file("docs/a.txt")
        file("b.zip")
        val activity = launch()
        val grid = activity.findViewById<AdapterView<*>>(R.id.grid_view)
        // The grid shows the top level only, so docs appears as one entry and its a.txt does not.
        assertEquals(listOf("b.zip", "docs"), names(grid))
        assertEquals("Extracted Files", activity.supportActionBar!!.title)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.extFloatingActionButton).visibility)
        assertTrue(activity.findViewById<FrameLayout>(R.id.adContainerView).getChildAt(0) is AdView)

        // Tapping a folder in the grid opens the browser on that folder's absolute path instead of
        // changing the grid.
        tap(grid, "docs")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityShowData::class.java.name, started.component!!.className)
        assertEquals(File(root, "docs").absolutePath, started.getStringExtra("path"))
        activity.onSupportNavigateUp()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun missingFolderGivesEmptyGrid() {
        // With the ZipExtractor folder deleted, the grid opens with zero cells.
        assertEquals(0, launch().findViewById<AdapterView<*>>(R.id.grid_view).adapter.count)
    }

    @Test
    fun folderBrowserGoesDownAndBack() {
        file("sub/inner.txt")
        file("top.txt")
        val (activity, list) = browse()
        assertEquals(listOf("sub", "top.txt"), names(list))
        // Going down a level replaces the contents of the same list view within the same activity.
        tap(list, "sub")
        assertEquals(listOf("inner.txt"), names(list))
        // Up goes back one level and keeps the activity open. Back at the top level finishes it.
        activity.onSupportNavigateUp()
        assertEquals(listOf("sub", "top.txt"), names(list))
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // A path that can't be listed, such as a file tapped in the grid, shows an empty level.
        val (unlisted, empty) = browse(File(root, "top.txt"))
        assertEquals(0, empty.adapter.count)
        unlisted.onBackPressed()
        assertTrue(unlisted.isFinishing)
    }

    @Test
    fun videoOpensWithContentUriAndReadGrant() {
        file("clip.mp4")
        val intent = open("clip.mp4")
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("video/*", intent.type)
        assertEquals("content://com.cyrimex/external/ZipExtractor/clip.mp4", intent.data.toString())
        // The read grant lets the app that receives the content URI open the file.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun documentNeedsAViewerApp() {
        file("a.pdf")
        val (activity, list) = browse()
        // No activity resolves a PDF view intent yet, so the app shows a toast and starts nothing.
        tap(list, "a.pdf")
        assertEquals("There is no app to handle this type of file", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        val viewer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "Viewer" } }
        // Registering a resolver for ACTION_VIEW with application/pdf makes the same tap start the
        // viewer.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer)
        tap(list, "a.pdf")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        assertEquals("content", intent.data!!.scheme)
    }

    @Test
    fun imageScreenShowsThePicture() {
        // A real 3x2 PNG gives known dimensions to check after decoding.
        ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file("pic.png"))
        val intent = open("pic.png")
        // Feeding the browser's intent straight into FullImageViewActivity checks that the extras
        // it sets are the ones that screen reads.
        val activity = Robolectric.buildActivity(FullImageViewActivity::class.java, intent).setup().get()
        val bitmap = (activity.findViewById<ImageView>(R.id.image_view).drawable as BitmapDrawable).bitmap
        assertEquals(3, bitmap.width)
        assertEquals(2, bitmap.height)
    }

    @Test
    fun apkOpensAsPackageArchive() {
        file("app.apk")
        val intent = open("app.apk")
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://com.cyrimex/external/ZipExtractor/app.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun textScreenShowsTheText() {
        file("note.txt", "hello")
        val intent = open("note.txt")
        // The text screen reads the whole file and takes its title from the intent's file-name
        // extra.
        val activity = Robolectric.buildActivity(TextFileViewActivity::class.java, intent).setup().get()
        assertEquals("hello", activity.findViewById<TextView>(R.id.text_view).text.toString())
        assertEquals("note.txt", activity.supportActionBar!!.title)
    }

    @Test
    fun mp3PlaysInDialogUntilClosed() {
        val song = file("song.mp3")
        // MediaInfo(1000, 0) registers a 1000 ms duration with no preparation delay. This lets the
        // player prepare and start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0))
        // Setting the data source for bad.mp3 throws this IOException, which exercises the app's
        // unplayable-file path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file("bad.mp3").absolutePath), IOException("unreadable"))
        val players = ArrayList<ShadowMediaPlayer>()
        // A call in the wrong state throws, as on a device.
        ShadowMediaPlayer.setCreateListener { _, shadow ->
            shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT
            // Players are recorded in creation order, so players[0] belongs to the first tap and
            // players[1] to the second.
            players.add(shadow)
        }
        val (_, list) = browse()

        tap(list, "song.mp3")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("song.mp3", dialog.findViewById<TextView>(R.id.ic_audio_file_name).text.toString())
        assertEquals(ShadowMediaPlayer.State.STARTED, players[0].state)
        // The toggle button alternates between pause and start on the same player.
        dialog.findViewById<ToggleButton>(R.id.id_play_pause).performClick()
        assertEquals(ShadowMediaPlayer.State.PAUSED, players[0].state)
        dialog.findViewById<ToggleButton>(R.id.id_play_pause).performClick()
        assertEquals(ShadowMediaPlayer.State.STARTED, players[0].state)
        // Back releases the player, reaching END, and dismisses the dialog.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(ShadowMediaPlayer.State.END, players[0].state)
        assertFalse(dialog.isShowing)

        tap(list, "song.mp3")
        // Clicking the dialog's layout also releases the player and closes the dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.id_layout_audio_player).performClick()
        assertEquals(ShadowMediaPlayer.State.END, players[1].state)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        tap(list, "bad.mp3")
        // For a file that fails to load, the dialog is closed and the user gets a toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("This file cannot be played", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherFilesGoToTheBrowser() {
        file("notes.md")
        val intent = open("notes.md")
        // Files with no matching type go to an explicit browser component, still passed as a
        // content URI.
        assertEquals("com.google.android.apps.chrome.Main", intent.component!!.className)
        assertEquals("content://com.cyrimex/external/ZipExtractor/notes.md", intent.data.toString())

        // Without the browser installed, the user is told so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        tap(browse().second, "notes.md")
        assertEquals("There is no app to handle this type of file", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun interstitialShowsWhenTheGridStartsAfterAFolderWasOpened() {
        file("docs/a.txt")
        browse()
        launch()
        // Showing the interstitial writes a line starting with "interstitial shown" under the tag
        // Ads.
        assertTrue(ShadowLog.getLogsForTag("Ads").any { it.msg.startsWith("interstitial shown") })
    }
}

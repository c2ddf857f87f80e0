/*
 * Browses a folder tree one level at a time and opens the chosen file according to its extension.
 * The folder named by the "path" extra is listed first. Each folder tapped is listed and pushed on
 * a stack of levels, and back or up pops one level until only the first remains, when the screen
 * closes. Files go to other apps through ACTION_VIEW intents, to the app's own image and text
 * screens, or to an audio dialog that plays mp3 files in place. The field files holds the level on
 * screen, so list positions index into it.
 */
package com.cyrimex

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException
import java.util.Locale

class ActivityShowData : AppCompatActivity() {

    private var listView: ListView? = null
    /**
     * Entries of the level on screen. Click positions index into this array, so it must be
     * replaced together with the adapter.
     */
    private var files: Array<File>? = null
    /**
     * Stack of listed levels, oldest first. Its size is the folder depth, and a size of 1 means
     * the starting folder is shown.
     */
    private var list: MutableList<Array<File>>? = null
    private var listAdapter: ListAdapter? = null
    private var path: String? = null
    /**
     * Player made by the latest showAudioPlayer call; onDestroy releases it.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Player area of the audio dialog; tapping it stops playback and closes the dialog.
     */
    private var footerAudioPlayer: RelativeLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests an interstitial each time this screen is created. AllResultActivity shows it
        // when it starts again, if loading has finished by then.
        Ad.loadAd(this)
        setContentView(R.layout.activity_show_data)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        listView = findViewById(R.id.list_view)


        list = ArrayList()
        // The caller must supply the "path" extra, or the !! below throws and the screen fails to
        // open. The starting folder becomes the bottom of the stack.
        path = intent.getStringExtra("path")
        addSubfolder(path!!)

        listView?.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, id ->
                val selectedFile: File = files!![position]
                // A folder is pushed as a new level in this same screen, so back walks out of it
                // again.
                if (selectedFile.isDirectory) {
                    addSubfolder(selectedFile.absolutePath)
                } else {
                    // Takes the text after the last dot, lowercased: "Clip.MP4" gives "mp4". A
                    // name with no dot gives lastIndexOf -1, so the substring starts at 0 and the
                    // whole lowercased name is used, which falls to the else branch.
                    val fileExtension =  selectedFile.name
                        .substring(selectedFile.name.lastIndexOf(".") + 1).lowercase(Locale.getDefault())
                    Log.e("exte", fileExtension)
                    when (fileExtension) {
                        "3gp", "mp4", "wmv" -> {
                            if (Build.VERSION.SDK_INT<=23){
                                val intent = Intent(Intent.ACTION_VIEW)
                                val videoUri = Uri.fromFile(File(selectedFile.absolutePath))
                                intent.flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.setDataAndType(videoUri, "video/*")
                                startActivity(intent)
                            }else {
                                var file= File(selectedFile.absolutePath)
                                // getUriForFile needs a provider whose authority is this package
                                // name and whose configured paths cover the file; otherwise it
                                // throws IllegalArgumentException.
                                var contentUri = FileProvider.getUriForFile(this, this.packageName, file)

                                val mediaIntent =
                                    Intent(Intent.ACTION_VIEW)
                                mediaIntent.setDataAndType(contentUri, "video/*")

                                // Without this grant the receiving app can't read the content Uri.
                                mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                startActivity(mediaIntent)
                            }

                        }
                        "doc", "docx" -> {
                            var file =  File(selectedFile.absolutePath)

                            val testIntent = Intent(Intent.ACTION_VIEW)
                            val type = "application/msword"
                            testIntent.type = type
                            // A type-only intent asks whether any installed activity declares
                            // viewing this MIME type; the file itself is not involved yet. Both
                            // doc and docx are checked and opened with application/msword.
                            val list = packageManager.queryIntentActivities(
                                testIntent,
                                PackageManager.MATCH_DEFAULT_ONLY
                            )
                            // Opens only when some viewer exists and the entry is a regular file;
                            // otherwise a toast is shown.
                            if (list.size > 0 && file.isFile) {

                                if (Build.VERSION.SDK_INT <= 23) {
                                    val target = Intent()
                                    target.setAction(Intent.ACTION_VIEW)
                                    val uri = Uri.fromFile(file)
                                    target.setDataAndType(uri, type)
                                    startActivity(target)
                                } else{
                                    var contentUri = FileProvider.getUriForFile(this, this.packageName, file)
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(contentUri, type)

                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    startActivity(intent)
                                }


                            }
                            else {
                                Toast.makeText(this, "There is no app to handle this type of file.Please Download frm Playstore", Toast.LENGTH_SHORT).show()
                            }
                        }
                        "xls", "xlsx" -> {
                            var file =  File(selectedFile.absolutePath)
                            val testIntent = Intent(Intent.ACTION_VIEW)
                            // xls and xlsx both use this type, checked and opened the same way as
                            // the doc branch.
                            val type = "application/vnd.ms-excel"
                            testIntent.type = type
                            val list = packageManager.queryIntentActivities(
                                testIntent,
                                PackageManager.MATCH_DEFAULT_ONLY
                            )
                            if (list.size > 0 && file.isFile) {

                                if (Build.VERSION.SDK_INT <= 23) {
                                    val target = Intent()
                                    target.setAction(Intent.ACTION_VIEW)
                                    val uri = Uri.fromFile(file)
                                    target.setDataAndType(uri, type)
                                    startActivity(target)
                                } else {
                                    var contentUri = FileProvider.getUriForFile(this, this.packageName, file)
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(contentUri, type)

                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    startActivity(intent)
                                }
                            }
                            else {
                                Toast.makeText(this, "There is no app to handle this type of file", Toast.LENGTH_SHORT).show()
                            }
                        }
                        "ppt","pptx" -> {
                            var file =  File(selectedFile.absolutePath)
                            val testIntent = Intent(Intent.ACTION_VIEW)
                            // ppt and pptx follow the same check-then-open steps under this type.
                            val type = "application/vnd.ms-powerpoint"
                            testIntent.type = type
                            val list = packageManager.queryIntentActivities(
                                testIntent,
                                PackageManager.MATCH_DEFAULT_ONLY
                            )
                            if (list.size > 0 && file.isFile) {

                                if (Build.VERSION.SDK_INT <= 23) {
                                    val target = Intent()
                                    target.setAction(Intent.ACTION_VIEW)
                                    val uri = Uri.fromFile(file)
                                    target.setDataAndType(uri, type)
                                    startActivity(target)
                                } else {
                                    var contentUri = FileProvider.getUriForFile(this, this.packageName, file)
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(contentUri, type)

                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    startActivity(intent)
                                }
                            }
                            else {
                                Toast.makeText(this, "There is no app to handle this type of file", Toast.LENGTH_SHORT).show()
                            }
                        }

                        "pdf" -> {
                            var file =  File(selectedFile.absolutePath)
                            val testIntent = Intent(Intent.ACTION_VIEW)
                            // Same steps as the doc branch, using the PDF type.
                            val type = "application/pdf"
                            testIntent.type = type
                            val list = packageManager.queryIntentActivities(
                                testIntent,
                                PackageManager.MATCH_DEFAULT_ONLY
                            )
                            if (list.size > 0 && file.isFile) {

                                if (Build.VERSION.SDK_INT <= 23) {
                                    val target = Intent()
                                    target.setAction(Intent.ACTION_VIEW)
                                    val uri = Uri.fromFile(file)
                                    target.setDataAndType(uri, type)
                                    startActivity(target)
                                } else {
                                    var contentUri = FileProvider.getUriForFile(this, this.packageName, file)
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(contentUri, type)

                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    startActivity(intent)
                                }


                            }
                            else {
                                Toast.makeText(this, "There is no app to handle this type of file", Toast.LENGTH_SHORT).show()
                            }

                        }

                        "jpg", "png", "jpeg" -> {

                            // Images open in the app's own viewer screen, which receives the
                            // absolute path under the "imagePath" key.
                            val intent = Intent(this, FullImageViewActivity::class.java)
                            intent.putExtra("imagePath",selectedFile.absolutePath)
                            startActivity(intent)

                        }
                        "apk" -> {
                            // A raw file Uri up to API 23, above that a FileProvider content Uri with
                            // a read grant, as for the other files.
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setDataAndType(
                                if (Build.VERSION.SDK_INT <= 23) Uri.fromFile(File(selectedFile.absolutePath))
                                else FileProvider.getUriForFile(this, this.packageName, selectedFile),
                                "application/vnd.android.package-archive"
                            )
                            // Assigning flags replaces any earlier flags, so the read grant has to
                            // be added after this line, not before.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivity(intent)
                        }
                        "txt", "xml" , "html"-> {
                            // Text-like files go to the app's text viewer with both the path and
                            // the display name.
                            val intent = Intent(this, TextFileViewActivity::class.java)
                            intent.putExtra("filePath", selectedFile.absolutePath)
                            intent.putExtra("fileName",selectedFile.name)
                            startActivity(intent)
                        }
                        "mp3"-> {

                            // mp3 files play in a dialog over this screen without leaving the app.
                            showAudioPlayer(selectedFile.name , selectedFile.absolutePath)
                        }
                        else -> {
                            // Unlisted extensions go to a fixed browser component; if that
                            // component is not installed, a toast says so.
                            var file =  File(selectedFile.absolutePath)
                            val mime =  MimeTypeMap.getSingleton()
                            // Uses Kotlin's extension, which is the part after the last dot, or
                            // empty when there is no dot. The type is null when MimeTypeMap has no
                            // mapping, and the intent then carries the Uri with no type.
                            val type = mime.getMimeTypeFromExtension(selectedFile.extension)
                            try {
                                if (Build.VERSION.SDK_INT <= 23) {
                                    val target = Intent()
                                    target.setAction(Intent.ACTION_VIEW)
                                    val uri = Uri.fromFile(file)
                                    target.setDataAndType(uri, type)
                                    // An explicit component is started directly, without going
                                    // through the chooser or MIME matching.
                                    target.setClassName("com.android.chrome","com.google.android.apps.chrome.Main")
                                    startActivity(target)
                                } else {
                                    var contentUri = FileProvider.getUriForFile(this, this.packageName, file)
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(contentUri, type)
                                    intent.setClassName("com.android.chrome","com.google.android.apps.chrome.Main")
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    startActivity(intent)
                                }
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(this, "There is no app to handle this type of file", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
    }

    /**
     * Lists a folder, pushes it on the stack and shows it. If listFiles returns null (not a folder
     * or unreadable), an empty level is pushed and shown.
     */
    private fun addSubfolder(absolutePath: String) {
        val file = File(absolutePath)
        // The ?: keeps files non-null, so the !! below and in callAdapter hold; an empty array
        // shows an empty list.
        files = file.listFiles() ?: arrayOf()
        list!!.add(files!!)
        callAdapter()
    }

    /**
     * Builds a new adapter over files each time and swaps it in. Callers must assign files first,
     * because the adapter is built from whatever array files holds.
     */
    private fun callAdapter() {
        listAdapter = ListAdapter(this, files!!)
        listView!!.adapter = listAdapter
    }

    /**
     * Pops one folder level per press. Example: start at A, then tap B, then tap C, and the stack
     * is [A, B, C]. Back shows B and leaves [A, B]; back shows A and leaves [A]; the next back
     * finishes.
     */
    override fun onBackPressed() {
        if (list!!.size == 1) {
            finish()
        } else {
            // The level below the top is shown before the top is removed, which keeps files and
            // the stack in step.
            files = list!![list!!.size - 2]
            callAdapter()
            list!!.removeAt(list!!.size - 1)
        }
    }

   /**
    * Builds a full-screen translucent dialog, prepares the file synchronously and starts playback.
    * The dialog's tap, toggle and key listeners then control that same player.
    */
   private fun showAudioPlayer(fileName: String ,filePath:String) {

        val audioPlayerDialog =
            Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        audioPlayerDialog.setContentView(R.layout.custom_audio_player_dialog)
        footerAudioPlayer = audioPlayerDialog.findViewById(R.id.id_layout_audio_player)
        val audioFileNameTv = audioPlayerDialog.findViewById<TextView>(R.id.ic_audio_file_name)
       val playPause =audioPlayerDialog.findViewById<ToggleButton>(R.id.id_play_pause)
       // Checked means playing, so the toggle starts checked to match the playback that begins
       // below.
       playPause.isChecked= true

        audioFileNameTv.text =fileName
        audioPlayerDialog.show()

       // A new player is made for each call and stored in the field that the listeners and
       // onDestroy use.
       mediaPlayer = MediaPlayer()
       try {

           mediaPlayer!!.setDataSource(filePath)
           // prepare blocks until the file is ready, so start can follow at once.
           mediaPlayer!!.prepare()


       } catch (e: IOException) {
           e.printStackTrace()
           // An unreadable or undecodable file closes the dialog instead of starting playback.
           mediaPlayer!!.release()
           audioPlayerDialog.dismiss()
           Toast.makeText(this, "This file cannot be played", Toast.LENGTH_SHORT).show()
           return
       }

       mediaPlayer!!.start()

        // Tapping the player area stops playback, releases the player and closes the dialog.
        footerAudioPlayer?.setOnClickListener(View.OnClickListener {

            // Tears the player down in the order stop, reset, release, then closes the dialog.
            mediaPlayer!!.stop()
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            audioPlayerDialog.dismiss()
        })


       // Pauses and resumes the same prepared player, with no need to prepare it again.
       playPause.setOnCheckedChangeListener { buttonView, isChecked ->
           if (isChecked) {
// The toggle is enabled
               mediaPlayer?.start()

           } else {
// The toggle is disabled
               mediaPlayer?.pause()

           }
       }


       // Consumes every key; back stops playback and closes the dialog
       audioPlayerDialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                // Same teardown as a tap on the player area.
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
                audioPlayerDialog.dismiss()

            }
           true
        })
    }


    /**
     * The up arrow behaves like back, leaving one folder level rather than the whole screen;
     * returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {

        onBackPressed()
        return true
    }

    /** Frees the player if the screen closes while audio plays. */
    override fun onDestroy() {
        mediaPlayer?.release()
        super.onDestroy()
    }
}

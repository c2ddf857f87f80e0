package com.cyrimex

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.io.File

/**
 * Shows the text of the file at the "filePath" extra, titled with the "fileName" extra.
 */
class TextFileViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_file_view)
        supportActionBar?.title = intent.getStringExtra("fileName")
        // Throws if the extra is missing or unreadable; the whole file is read as UTF-8 on the
        // main thread.
        findViewById<TextView>(R.id.text_view).text = File(intent.getStringExtra("filePath")!!).readText()
    }
}

/*
 * Decodes the file at the "imagePath" extra into a bitmap during onCreate and shows it in the
 * layout's image view. A file that cannot be decoded leaves the view empty.
 */
package com.cyrimex

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the image at the "imagePath" extra.
 */
class FullImageViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image_view)
        val imageView = findViewById<ImageView>(R.id.image_view)
        imageView.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("imagePath")))
    }
}

package com.cyrimex

import android.content.Context
import android.widget.ArrayAdapter

import java.io.File

/**
 * One cell per absolute path, showing the entry's name; positions match the list's indices.
 */
class GridAdapter(context: Context, paths: ArrayList<String>, mode: Int) :
    ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, paths.map { File(it).name })

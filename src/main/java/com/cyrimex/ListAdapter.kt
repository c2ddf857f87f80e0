package com.cyrimex

import android.content.Context
import android.widget.ArrayAdapter

import java.io.File

/**
 * One row per file of a folder listing, showing its name, in the array's order.
 */
class ListAdapter(context: Context, files: Array<File>) :
    ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, files.map { it.name })

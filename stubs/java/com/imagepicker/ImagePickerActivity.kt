// Stands in for the image picker library: lists the pictures in the device's Pictures folder to tick and return.
package com.imagepicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import java.io.File

class ImagePickerActivity : Activity() {
    companion object {
        const val EXTRA_MAX = "max"
        const val EXTRA_SELECTED = "selected"
        private val IMAGE_TYPES = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val max = intent.getIntExtra(EXTRA_MAX, 1)
        val selected = intent.getStringArrayListExtra(EXTRA_SELECTED) ?: arrayListOf()

        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val pictures = (folder.listFiles() ?: emptyArray<File>())
            .filter { it.isFile && it.extension.lowercase() in IMAGE_TYPES }
            .sortedBy { it.name }

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val title = TextView(this)
        title.text = if (pictures.isEmpty()) "没有图片" else "选择图片（最多${max}张）"
        title.gravity = Gravity.CENTER
        title.textSize = 17f
        val padding = (15 * resources.displayMetrics.density).toInt()
        title.setPadding(padding, padding, padding, padding)
        root.addView(title)

        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, pictures.map { it.name })
        pictures.forEachIndexed { i, file -> if (file.absolutePath in selected) list.setItemChecked(i, true) }
        list.setOnItemClickListener { _, _, position, _ ->
            if (list.checkedItemCount > max) {
                list.setItemChecked(position, false)
                Toast.makeText(this, "最多选择${max}张", Toast.LENGTH_SHORT).show()
            }
        }
        root.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        val confirm = Button(this)
        confirm.text = "确定"
        confirm.setOnClickListener {
            val checked = list.checkedItemPositions
            val paths = ArrayList(pictures.indices.filter { checked[it] }.map { pictures[it].absolutePath })
            setResult(RESULT_OK, Intent().putStringArrayListExtra("selectItems", paths))
            finish()
        }
        root.addView(confirm)
        setContentView(root)
    }
}

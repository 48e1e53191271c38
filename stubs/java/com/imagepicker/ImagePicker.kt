// Stands in for the image picker library: the device gallery, offering the pictures of the device's Pictures folder.
package com.imagepicker

import android.app.Activity
import android.content.Intent

/**
 * Lets the user pick at most [max] pictures, [selected] ticked to begin with. The result comes to
 * onActivityResult under [requestCode], the paths in the string list extra "selectItems".
 */
fun Activity.showImagePicker(requestCode: Int, max: Int, selected: List<String>?) {
    val intent = Intent(this, ImagePickerActivity::class.java)
    intent.putExtra(ImagePickerActivity.EXTRA_MAX, max)
    intent.putStringArrayListExtra(ImagePickerActivity.EXTRA_SELECTED, ArrayList(selected ?: emptyList()))
    startActivityForResult(intent, requestCode)
}

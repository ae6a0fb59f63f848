// Stand-in for PhotoPicker's file provider (me.iwf.photopicker): its own FileProvider class, so that it
// stands beside the app's FileProvider in the manifest.
package me.iwf.photopicker

import android.support.v4.content.FileProvider

class PhotoPickerProvider : FileProvider()

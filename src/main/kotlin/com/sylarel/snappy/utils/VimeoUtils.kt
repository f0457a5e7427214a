/*
 * Maps a video ID to the file <filesDir>/vimeo/<id>.mp4, creating the folder first, and checks
 * whether that file exists. A null ID gives "null.mp4".
 */
package com.sylarel.snappy.utils

import android.content.Context
import java.io.File

class VimeoUtils {
    companion object {
        fun createVimeoVideoFile(context: Context, videoId: String?): File {
            val folder = File(context.filesDir, "vimeo")
            folder.mkdirs()
            return File(folder, "$videoId.mp4")
        }

        fun isVimeoFileExist(context: Context, videoId: String?): Boolean =
            createVimeoVideoFile(context, videoId).exists()
    }
}

/*
 * A mutable record of string fields plus qualityValue; its natural ordering is descending by
 * qualityValue, so 1080 sorts before 720.
 */
package com.sylarel.snappy.vimeo.model

class ProgressiveItem : Comparable<ProgressiveItem> {
    var width: String? = null
    var profile: String? = null
    var url: String? = null
    var quality: String? = null
    var qualityValue: Int = 0

    // highest quality first
    override fun compareTo(other: ProgressiveItem): Int = other.qualityValue.compareTo(qualityValue)
}

/*
 * Groups static helpers for view lookup caching, human-readable file sizes, durations and dates,
 * and image loading. Each is marked @JvmStatic so Java callers can reach them as plain static
 * methods on CommonUtils. The helpers share no state except the per-view cache kept in a view's
 * tag.
 */
package com.dorronex.util

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import com.dorronex.util.image.ImageLoader
import java.io.File
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * @Description: 基本工具类
 */
object CommonUtils {

/**
 * Keeps a SparseArray keyed by id in this view's tag, so findViewById runs only on the first call
 * for each id and later calls return the cached view. Any tag that is not a SparseArray is
 * replaced.
 */
@JvmStatic
fun <T : View> View.findViewWithCache(id: Int): T {
    val viewSparse: SparseArray<View>? = tag as? SparseArray<View> ?: SparseArray()
    tag = viewSparse
    var view: View? = viewSparse?.get(id)
    if (view == null) {
        view = findViewById(id)
        viewSparse?.put(id, view)
    }
    return view as T
}

@JvmStatic
fun formatFileSize(size: Double): String {
    // Divides by 1024 per step and reports in the first unit whose value is below 1; toInt then
    // drops the fraction, so 1536.0 gives k = 1.5 and returns "1kb".
    val k: Double = size / 1024.0
    if (k < 1) {
        val tempInt = size.toInt()
        return "${tempInt}b"
    }
    val m = k / 1024.0
    if (m < 1) {
        val dec = BigDecimal(k.toString())
        val tempInt = dec.setScale(2, BigDecimal.ROUND_HALF_UP).toInt()
        return "${tempInt}kb"
    }
    val g = m / 1024.0
    if (g < 1) {
        val dec = BigDecimal(m.toString())
        val tempInt = dec.setScale(2, BigDecimal.ROUND_HALF_UP).toInt()
        return "${tempInt}M"
    }
    val t = g / 1024.0
    if (t < 1) {
        val dec = BigDecimal(g.toString())
        val tempInt = dec.setScale(2, BigDecimal.ROUND_HALF_UP).toInt()
        return "${tempInt}G"
    }
    val tempInt = BigDecimal(t).setScale(2, BigDecimal.ROUND_HALF_UP).toInt()
    return "${tempInt}T"
}

@JvmStatic
fun formatDurationColon(durationMillis: Long): String? {
    //转换为秒
    val seconds = durationMillis / 1000
    // For 3725000 ms: 3725 s leaves 5 s ("05"), 62 % 60 leaves 2 min ("02") and 1 hour, giving
    // "1:02:05".
    val s = String.format("%02d", seconds % 60)
    val m = String.format("%02d", seconds / 60 % 60)
    val h = String.format("%d", seconds / 60 / 60)
    return "$h:$m:$s"
}

@JvmStatic
fun formatDurationChinese(durationMillis: Long): String? {
    //转换为秒
    val seconds = durationMillis / 1000
    val s = String.format("%d", seconds % 60)
    val m = String.format("%d", seconds / 60 % 60)
    val h = String.format("%d", seconds / 60 / 60)
    return "${h}小时${m}分${s}秒"
}

@JvmStatic
fun formatDateTime(time: Long, formate:String): String? {
    val now = Calendar.getInstance()
    now.setTimeInMillis(time)
    return SimpleDateFormat(formate).format(now.time)
}

@JvmStatic
fun loadImage(imageView: ImageView, context: Context,file: File) {
    ImageLoader.getInstance().loadImage(context, file, imageView)
}

@JvmStatic
fun loadImage(imageView: ImageView, context: Context,uri: String) {
    ImageLoader.getInstance().loadImage(context, uri, imageView)
}
}

package tz.co.sc.pamojameet

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.dispose
import coil.request.ImageRequest

object AvatarHelper {
    /**
     * Initials are always set; the initials view is shown only when there is no picture URL.
     */
    fun bind(image: ImageView, initials: TextView?, name: String, picture: String?) {
        initials?.text = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.take(1).uppercase() }.ifEmpty { "?" }
        val url = MediaUrls.resolve(picture)
        if (url == null) {
            // Cancels a load still running for a recycled view.
            image.dispose()
            image.setImageDrawable(null)
            initials?.visibility = View.VISIBLE
            return
        }
        initials?.visibility = View.GONE
        val request = ImageRequest.Builder(image.context).data(url).target(image).build()
        ChatApi.coilLoader(image.context).enqueue(request)
    }
}

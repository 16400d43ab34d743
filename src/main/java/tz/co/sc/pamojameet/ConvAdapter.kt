/*
 * Binds a fixed list of conversations to RecyclerView rows, showing title, preview, short time,
 * avatar and unread badge. Each row is inflated from item_conversation, and each holder looks up
 * its child views once. Tapping a row hands its conversation to the caller's callback.
 */
package tz.co.sc.pamojameet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ConvAdapter(
  private val items: List<Conversation>,
  private val onClick: (Conversation) -> Unit,
) : RecyclerView.Adapter<ConvAdapter.Holder>() {
  class Holder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.title)
    val preview: TextView = view.findViewById(R.id.preview)
    val unread: TextView = view.findViewById(R.id.unread)
    val time: TextView = view.findViewById(R.id.time)
    val avatar: ImageView = view.findViewById(R.id.avatar)
    val initials: TextView = view.findViewById(R.id.initials)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_conversation, parent, false)
    return Holder(view)
  }

  override fun getItemCount() = items.size

  override fun onBindViewHolder(holder: Holder, position: Int) {
    val item = items[position]
    holder.title.text = item.title
    holder.preview.text = item.lastBody.ifBlank { "No messages yet" }
    holder.time.text = item.lastAt.formatTime()
    // The avatar label uses peerName, or the title when peerName is blank.
    AvatarHelper.bind(holder.avatar, holder.initials, item.peerName.ifBlank { item.title }, item.avatarUrl)
    // A zero or negative count hides the badge. GONE is set explicitly because recycled holders
    // may still show an earlier row's badge.
    if (item.unread > 0) {
      holder.unread.visibility = View.VISIBLE
      holder.unread.text = item.unread.toString()
    } else {
      holder.unread.visibility = View.GONE
    }
    holder.itemView.setOnClickListener { onClick(item) }
  }

  /**
   * A string of 16 or more characters returns characters 11 to 15, so a timestamp shaped like
   * yyyy-MM-dd HH:mm:ss gives its HH:mm part. A string of 5 to 15 characters returns its last
   * five, and shorter ones give an empty string.
   */
  private fun String.formatTime(): String {
    if (length >= 16) return substring(11, 16)
    if (length >= 5) return takeLast(5)
    return ""
  }
}

/*
 * Shows chat messages in a RecyclerView using five row layouts: incoming text, outgoing text,
 * system, image or video media, and audio or file attachments. Every read goes through
 * ChatApi.normalizeMessage, and a row counts as outgoing when its sender matches
 * SessionStore.userId(). The sender's side picks the bubble drawable, the padding and the avatar
 * slot. An avatar appears only on the last message of a run from one sender. updatePeer swaps the
 * incoming name and picture and redraws every row.
 */
package tz.co.sc.pamojameet

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.ImageRequest

class MessageAdapter(
  private val items: List<ChatMessage>,
  private var peerName: String,
  private var peerAvatar: String
) : RecyclerView.Adapter<MessageAdapter.Holder>() {

  fun updatePeer(name: String, avatar: String) {
    peerName = name
    peerAvatar = avatar
    notifyDataSetChanged()
  }

  private fun at(position: Int): ChatMessage = ChatApi.normalizeMessage(items[position])

  /**
   * Example: senders A, A, B put avatars at positions 1 and 2 only. System rows never show an
   * avatar, and a system row also ends a run.
   */
  private fun showAvatarAt(position: Int): Boolean {
    val msg = at(position)
    if (msg.kind == "system") return false
    val next = items.getOrNull(position + 1)?.let { ChatApi.normalizeMessage(it) }
    return next == null || next.senderId != msg.senderId || next.kind == "system"
  }

  /**
   * Leaves 56dp on the far side and 8dp on the sender's side. At density 2 that is 112 and 16
   * pixels.
   */
  private fun bindRowChrome(holder: Holder, outgoing: Boolean, showAvatar: Boolean) {
    val dp = holder.itemView.resources.displayMetrics.density
    val sideGap = (56 * dp).toInt()
    val edgeGap = (8 * dp).toInt()

    holder.rowRoot?.let { row ->
      row.gravity = if (outgoing) Gravity.END or Gravity.BOTTOM else Gravity.START or Gravity.BOTTOM
      row.setPadding(
        if (outgoing) sideGap else edgeGap,
        row.paddingTop,
        if (outgoing) edgeGap else sideGap,
        row.paddingBottom
      )
    }

    (holder.bubble ?: holder.attachmentRoot)?.setBackgroundResource(
      if (outgoing) R.drawable.bg_bubble_out else R.drawable.bg_bubble_in
    )

    holder.avatarStart?.visibility = if (!outgoing && showAvatar) View.VISIBLE else View.GONE
    holder.avatarEnd?.visibility = if (outgoing && showAvatar) View.VISIBLE else View.GONE

    // Incoming rows use the peer from the constructor or updatePeer. Outgoing rows use the name
    // and picture from SessionStore.
    if (!outgoing && showAvatar) {
      holder.itemView.bindSideAvatar(
        R.id.avatarImageStart,
        R.id.avatarInitialsStart,
        peerName,
        peerAvatar
      )
    }
    if (outgoing && showAvatar) {
      holder.itemView.bindSideAvatar(
        R.id.avatarImageEnd,
        R.id.avatarInitialsEnd,
        SessionStore.name(),
        SessionStore.picture()
      )
    }
  }

  private fun View.bindSideAvatar(imageId: Int, initialsId: Int, name: String, picture: String?) {
    // Binding is skipped when the layout has no image view with this id. The initials view may be
    // null and is passed on as it is.
    val image = findViewById<ImageView>(imageId) ?: return
    val initials = findViewById<TextView>(initialsId)
    AvatarHelper.bind(image, initials, name, picture)
  }

  /**
   * Order matters: system comes first, then media with a URL split by kind (audio and file go to
   * 4, the rest to 3). Media without a URL falls back to a text row by sender, for example 1 when
   * it is from this user.
   */
  override fun getItemViewType(position: Int): Int {
    val msg = at(position)
    return when {
      msg.kind == "system" -> 2
      msg.kind == "media" && msg.mediaUrl.isNotBlank() && mediaKind(msg) in setOf("audio", "file") -> 4
      msg.kind == "media" && msg.mediaUrl.isNotBlank() -> 3
      msg.senderId == SessionStore.userId() -> 1
      else -> 0
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
    val layout = when (viewType) {
      1 -> R.layout.item_message_out
      2 -> R.layout.item_message_system
      3 -> R.layout.item_message_media
      4 -> R.layout.item_message_attachment
      else -> R.layout.item_message_in
    }
    val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
    return Holder(view)
  }

  override fun getItemCount() = items.size

  override fun onBindViewHolder(holder: Holder, position: Int) {
    val msg = at(position)
    val type = getItemViewType(position)
    val outgoing = msg.senderId == SessionStore.userId()
    val showAvatar = showAvatarAt(position)

    // Text rows get their chrome here and media rows inside their own branches. System rows never
    // get chrome.
    if (type == 0 || type == 1) {
      bindRowChrome(holder, outgoing, showAvatar)
    }

    when (type) {
      3 -> {
        bindRowChrome(holder, outgoing, showAvatar)
        val loader: ImageLoader = ChatApi.coilLoader(holder.itemView.context)
        // Videos show a centred play icon instead of loading a frame. Other media are loaded by
        // Coil into the photo view.
        if (mediaKind(msg) == "video") {
          holder.photo?.setImageResource(android.R.drawable.ic_media_play)
          holder.photo?.scaleType = ImageView.ScaleType.CENTER
        } else {
          // Scale type and body visibility are set on every bind because holders are reused across
          // different rows.
          holder.photo?.scaleType = ImageView.ScaleType.CENTER_CROP
          holder.photo?.let { photo ->
            val request = ImageRequest.Builder(photo.context)
              .data(msg.mediaUrl)
              .target(photo)
              .crossfade(true)
              .build()
            loader.enqueue(request)
          }
        }
        holder.photo?.setOnClickListener { holder.itemView.context.openChatMedia(msg) }
        // A blank body, or the bare label Photo or Video, is hidden rather than shown as a
        // caption.
        if (msg.body.isBlank()
          || msg.body.equals("Photo", ignoreCase = true)
          || msg.body.equals("Video", ignoreCase = true)
        ) {
          holder.body?.visibility = View.GONE
        } else {
          holder.body?.visibility = View.VISIBLE
          holder.body?.text = msg.body
        }
      }
      4 -> {
        bindRowChrome(holder, outgoing, showAvatar)
        val kind = mediaKind(msg)
        val label = msg.mediaName.ifBlank { msg.body }
        holder.attachmentIcon?.text = when {
          // This is checked before the kind, so a voice note shows the microphone even when its
          // kind is audio.
          label.startsWith("Voice note", ignoreCase = true) -> "🎤"
          kind == "audio" -> "🎵"
          else -> "📎"
        }
        holder.attachmentTitle?.text = label
        holder.attachmentRoot?.setOnClickListener { holder.itemView.context.openChatMedia(msg) }
        // A caption equal to the file name would repeat the title, so it is hidden.
        if (msg.caption.isNotBlank() && msg.caption != msg.mediaName) {
          holder.body?.visibility = View.VISIBLE
          holder.body?.text = msg.caption
        } else {
          holder.body?.visibility = View.GONE
        }
      }
      else -> holder.body?.text = msg.body
    }

    // Pending and failed states replace the tick. Otherwise outgoing rows get a tick and incoming
    // rows get nothing.
    holder.meta?.text = when (msg.status) {
      "pending" -> "Sending…"
      "failed" -> "Not sent"
      else -> if (outgoing) "✓" else ""
    }
  }

  /**
   * Looks up every view that any of the five layouts might contain. Views missing from the
   * inflated layout stay null, so every use goes through ?.
   */
  class Holder(view: View) : RecyclerView.ViewHolder(view) {
    val rowRoot: LinearLayout? = view.findViewById(R.id.rowRoot)
    val bubble: View? = view.findViewById(R.id.bubble)
    val body: TextView? = view.findViewById(R.id.body)
    val meta: TextView? = view.findViewById(R.id.meta)
    val photo: ImageView? = view.findViewById(R.id.photo)
    val attachmentRoot: View? = view.findViewById(R.id.attachmentRoot)
    val attachmentIcon: TextView? = view.findViewById(R.id.attachmentIcon)
    val attachmentTitle: TextView? = view.findViewById(R.id.attachmentTitle)
    val avatarStart: View? = view.findViewById(R.id.avatarStart)
    val avatarEnd: View? = view.findViewById(R.id.avatarEnd)
  }
}

/*
 * Feeds a ListView with comment rows from an in-memory array, inflating the row layout only when
 * no recycled view is offered and caching its child views in a ViewHolder kept in the view's tag.
 * setComments replaces the array and addComments appends to it, and both call notifyDataSetChanged
 * so the list queries getCount and getView again.
 */
package com.dorronex.business.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dorronex.R
import com.dorronex.business.main.model.Comment
import com.dorronex.util.CommonUtils

class ParkOwnCommentAdapter(private val context: Context) : BaseAdapter() {

  private var comments: Array<Comment> = arrayOf()

  fun setComments(comments: Array<Comment>) {
    this.comments = comments
    notifyDataSetChanged()
  }

  /**
   * Concatenation puts the new comments after the existing ones, so 10 loaded plus 5 more gives
   * positions 10 to 14 to the new ones.
   */
  fun addComments(comments: Array<Comment>) {
    this.comments = this.comments + comments
    notifyDataSetChanged()
  }

  override fun getItem(position: Int): Any {
    return position
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getCount(): Int {
    return comments.size
  }

  /**
   * Whether the view is fresh or recycled, the row is bound again, so a recycled view never keeps
   * another comment's data.
   */
  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    val view: View
    val viewHolder: ViewHolder
    if (convertView == null) {
      view =
          LayoutInflater.from(context).inflate(R.layout.item_park_own_comment, parent, false)
      viewHolder = ViewHolder(view)
      view.tag = viewHolder
    } else {
      view = convertView
      viewHolder = convertView.tag as ViewHolder
    }

    viewHolder.bind(comments[position], context)

    return view
  }

  private class ViewHolder(view: View?) {
    private val avatarView: ImageView = view?.findViewById(R.id.avatar_imageview) as ImageView
    private val userNameView: TextView = view?.findViewById(R.id.username_textview) as TextView
    private val dateView: TextView = view?.findViewById(R.id.date_textview) as TextView
    private val contentView: TextView = view?.findViewById(R.id.content_textview) as TextView

    fun bind(comment: Comment, context: Context) {
      CommonUtils.loadImage(avatarView, context, comment.avatarUrlString)
      userNameView.text = comment.userName
      dateView.text = CommonUtils.formatDateTime(comment.date, "yyyy-MM-dd")
      contentView.text = comment.content
    }
  }
}

/*
 * Shows search results as a plain text list in an Android list view, displaying only each result's
 * searchKey. setData replaces the backing list and refreshes the view. getView reuses rows through
 * a ViewHolder kept in the view tag.
 */
package com.dorronex.business.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dorronex.R
import com.dorronex.map.model.SearchResultModel

class SearchResultAdapter(private var data: ArrayList<SearchResultModel>, private val context: Context) : BaseAdapter() {

    fun getModel(position: Int): SearchResultModel {
        return data[position]
    }

    /**
     * The list is held by reference, so later changes to it appear on the next refresh.
     */
    fun setData(data: ArrayList<SearchResultModel>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Any {
        return getModel(position)
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so it does not stay with an item when the list changes.
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false)
            holder = ViewHolder(view)
            // Stores the holder so a recycled row skips the findViewById lookup.
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        holder.bind(data[position].searchKey)

        return view
    }

    private class ViewHolder internal constructor(view: View?) {

        private val textView: TextView = view?.findViewById<TextView>(R.id.search_result_textview) as TextView

        fun bind(searchResult: String) {
            textView.text = searchResult
        }

    }

}

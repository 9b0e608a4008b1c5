/*
 * Binds a list of MoreAppItem entries to RecyclerView rows inflated from item_promote_app, showing
 * each entry's name and icon. Row taps go to the supplied MoreAppClickListener with the tapped
 * entry. The list is read by reference, so its size and contents at bind time decide what is
 * shown.
 */
package dranevik.vocabulary.toeic.ui.promote

import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.item_promote_app.view.*
import dranevik.vocabulary.toeic.R

class MoreAppAdapter(private val listAppPromote: ArrayList<MoreAppItem>, private val listener: MoreAppClickListener) : RecyclerView.Adapter<MoreAppAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_promote_app, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val appItem = listAppPromote[position]
        holder.apply {
            // Bold entries switch the name to bold black text; other entries keep the layout's
            // default style.
            if (appItem.bold) {
                itemView.tvAppName.setTypeface(null, Typeface.BOLD)
                itemView.tvAppName.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
            }
            itemView.tvAppName.text = appItem.appName
            // icon is a drawable resource id, resolved against the row's own context.
            itemView.imgIconApp.setImageDrawable(ContextCompat.getDrawable(itemView.context, appItem.icon))
            // The listener captures this entry, so a tap reports the item bound at this position.
            itemView.setOnClickListener { listener.onItemClick(appItem) }
        }
    }

    override fun getItemCount(): Int {
        return listAppPromote.size
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position and keeps the styling bound there.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface MoreAppClickListener {

        fun onItemClick(moreAppItem: MoreAppItem)

    }
}

/*
 * Binds a list of categories to cards, each showing the category name, a progress text and a bar
 * whose maximum is the number of stored Test rows for that category. Some rows also get a small
 * native ad, and a tap on a card passes that category's catId to the optional listener.
 */
package dranevik.vocabulary.toeic.adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vicpin.krealmextensions.query

import kotlinx.android.synthetic.main.item_category.view.btnItem
import kotlinx.android.synthetic.main.item_category.view.questionProgress
import kotlinx.android.synthetic.main.item_category.view.txtName
import kotlinx.android.synthetic.main.item_category.view.txtProgress

import dranevik.vocabulary.toeic.R
import dranevik.vocabulary.toeic.model.Category
import dranevik.vocabulary.toeic.model.Test
import dranevik.vocabulary.toeic.utils.AdHelper

class CategoryAdapter(context: Context, categoryList: List<Category>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val categories = categoryList
    private val context = context
    var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_category, viewGroup, false)
        return CategoryViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val category = categories[i]
        // Inside with, the synthetic view ids resolve against the item view, so the adapter's
        // context must be qualified because View has a context of its own.
        with(holder.itemView) {
            txtName.text = category.name
            txtProgress.text = this@CategoryAdapter.context.getString(R.string.txt_progress, category.id, 10)
            // Queries Realm on every bind, counting the Test rows whose catId matches.
            questionProgress.max = Test().query {
                equalTo("catId", category.catId)
            }.size
            questionProgress.progress = category.id!!.toInt()
        }

        try {
            // Ads go into positions 5, 13, 21 and so on; for example, i = 5 gives 8 % 8 = 0.
            if ((i + 3) % 8 == 0) {
                val bannerContainer =
                    holder.itemView.findViewById<CardView>(R.id.adsContainer)

                // Each position has its own view type, so a holder is only rebound at its own
                // position, and the empty check keeps a rebind from adding a second ad.
                if (bannerContainer.childCount == 0) {
                    AdHelper.showSmallNativeAd(context, bannerContainer)
                }
            }
        } catch (e: Exception) {
            // ad loading errors are ignored
        }
    }

    /**
     * Shows the list again after the caller has reloaded it.
     */
    fun refresh() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    /**
     * Returning the position makes every row a distinct view type, so RecyclerView never reuses
     * one row's view for another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.btnItem.setOnClickListener {
                listener?.onItemClick(categories[adapterPosition].catId.toInt())
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(catId: Int)
    }
}

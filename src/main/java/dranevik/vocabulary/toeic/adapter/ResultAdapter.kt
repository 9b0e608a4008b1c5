/*
 * Shows a graded list of answers: position 0 is a header with a fail, pass or perfect verdict, the
 * correct count over the total and a progress bar, and each later position i shows answer i - 1
 * with the user's choice and the correct one. Because view types equal positions, the header is
 * built only in onCreateViewHolder, where correctCount, computed once at construction, feeds its
 * text and bar. Native ads go in the header and, for lists of eight or more answers, in the last
 * row; showSummary only decides whether the header's summary block becomes visible.
 */
package dranevik.vocabulary.toeic.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import kotlinx.android.synthetic.main.item_result.view.txtCorrectAns
import kotlinx.android.synthetic.main.item_result.view.txtHeader
import kotlinx.android.synthetic.main.item_result.view.txtQuestion
import kotlinx.android.synthetic.main.item_result.view.txtUserAns
import kotlinx.android.synthetic.main.item_result_header.view.resultProgress
import kotlinx.android.synthetic.main.item_result_header.view.txtProgress
import kotlinx.android.synthetic.main.item_result_header.view.txtResult

import dranevik.vocabulary.toeic.R
import dranevik.vocabulary.toeic.model.Answer
import dranevik.vocabulary.toeic.utils.AdHelper

class ResultAdapter(context: Context, resultTestList: List<Answer>, showSummary: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val results = resultTestList
    private val context = context
    /**
     * Counts every answer whose correct equals selected, including those hidden for an empty
     * correct value.
     */
    private val correctCount = results.count { it.correct == it.selected }
    private val showSummary = showSummary

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // i is the view type, which getItemViewType makes equal to the position, so 0 means the
        // header row.
        return when (i) {
            0 -> {
                val itemView =
                    LayoutInflater.from(context).inflate(
                        R.layout.item_result_header,
                        viewGroup,
                        false
                    )

                val bannerContainerTop =
                    itemView.findViewById<CardView>(R.id.resultAdsContainerTop)
                if (!showSummary) {
                    if (bannerContainerTop.childCount == 0) {
                        AdHelper.showSmallNativeAd(context, bannerContainerTop)
                    }
                } else {
                    if (bannerContainerTop.childCount == 0) {
                        AdHelper.showSmallNativeAd(context, bannerContainerTop)
                    }
                    val header = itemView.findViewById<LinearLayout>(R.id.headerResult)
                    header.visibility = View.VISIBLE
                }

                // Integer division sets the pass mark: 10 answers give 7, so 6 correct fails, 7 to
                // 9 pass and 10 is perfect, while 9 answers give 63 / 10 = 6. An empty list counts
                // as perfect, since 0 is not below 0 but does equal 0.
                if (correctCount < (results.size * 7 / 10)) {
                    itemView.txtResult.text = context.getString(R.string.failed)
                } else if (correctCount == results.size) {
                    itemView.txtResult.text = context.getString(R.string.perfect)
                } else {
                    itemView.txtResult.text = context.getString(R.string.passed)
                }

                itemView.txtProgress.text =
                    context.getString(R.string.txt_progress, correctCount, results.size)
                itemView.resultProgress.progress = correctCount
                itemView.resultProgress.max = results.size
                ResultViewHolder(itemView)
            }
            else -> {
                val itemView =
                    LayoutInflater.from(context).inflate(R.layout.item_result, viewGroup, false)
                ResultViewHolder(itemView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val itemView = holder.itemView
        // Row i maps to results[i - 1] because the header takes position 0.
        if (i > 0) {
            val answer = results[i - 1]
            // Answers with an empty correct value are hidden here.
            if (answer.correct!!.isEmpty()) {
                // The hidden row keeps its position and still counts in getItemCount and
                // correctCount; only its view is collapsed.
                itemView.visibility = View.GONE
                return
            }
            itemView.txtQuestion.text =
                answer.text!!.replace("\\n ", System.getProperty("line.separator"))
            itemView.txtUserAns.text = context.getString(R.string.your_choose, answer.selected)
            itemView.txtCorrectAns.text = context.getString(R.string.correct_ans, answer.correct)

            // Only the last answer row gets the bottom ad, and only when there are at least eight
            // answers; both summary modes load it the same way.
            if (i == results.size && i >= 8) {
                val bannerContainerBottom =
                    itemView.findViewById<CardView>(R.id.resultAdsContainerBottom)
                if (!showSummary) {
                    AdHelper.showNativeAd(context, bannerContainerBottom)
                } else {
                    AdHelper.showNativeAd(context, bannerContainerBottom)
                }
            }

            if (answer.selected != answer.correct) {
                itemView.txtUserAns.setTextColor(ContextCompat.getColor(context, R.color.red))
                // The wrong-answers heading appears on the first answer row when that answer is
                // wrong.
                if (i == 1) {
                    itemView.txtHeader.text = context.getString(R.string.wrong_ans)
                    itemView.txtHeader.visibility = View.VISIBLE
                }
            } else {
                // The right-answers heading goes on row size - correctCount + 1, which is the
                // first correct row when every wrong answer comes first; for example, 10 answers
                // with 7 correct put it on row 4, that is results[3].
                if (i == results.size - correctCount + 1) {
                    itemView.txtHeader.text = context.getString(R.string.right_ans)
                    itemView.txtHeader.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Plus one for the header.
        return results.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/*
 * Builds its view as one vertical RecyclerView whose ResultAdapter receives the answer list and
 * the showSummary flag. Subclasses change only that flag.
 */
package dranevik.vocabulary.toeic.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dranevik.vocabulary.toeic.R
import dranevik.vocabulary.toeic.adapter.ResultAdapter
import dranevik.vocabulary.toeic.model.Answer

/**
 * The answered questions of a quiz, without the summary header.
 */
open class TestListFragment : Fragment() {
    private var answers: List<Answer> = listOf()
    protected open val showSummary = false

    fun setTestList(answers: List<Answer>) {
        this.answers = answers
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = inflater.inflate(R.layout.fragment_category, container, false) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // activity!! throws if the fragment is detached. The adapter keeps the list it receives
        // here, so a setTestList called after this point does not reach the view already shown.
        recyclerView.adapter = ResultAdapter(activity!!, answers, showSummary)
        return recyclerView
    }
}

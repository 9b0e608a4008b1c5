/*
 * Turns the summary header on by overriding showSummary. newInstance only passes the answers to
 * setTestList, so they must be set before the view is created.
 */
package dranevik.vocabulary.toeic.ui.fragment

import dranevik.vocabulary.toeic.model.Answer

/**
 * The results of a finished quiz: the answer list with the summary header.
 */
class ResultFragment : TestListFragment() {
    override val showSummary = true

    companion object ResultFragmentFactory {

        fun newInstance(answers: List<Answer>, categoryId: Int): ResultFragment {
            val fragment = ResultFragment()
            fragment.setTestList(answers)
            return fragment
        }
    }
}

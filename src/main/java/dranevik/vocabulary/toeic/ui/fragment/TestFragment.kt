/*
 * Runs a multiple-choice quiz over the tests of one category. newInstance loads those tests in
 * shuffled order, and the view shows the one at questionIndex. A tap on an answer card records an
 * Answer, colours the card, moves the index forward and posts a two-second task. That task shows
 * the next question or, after the last one, replaces this fragment with ResultFragment. onPause
 * cancels the pending task and saves a count on the Category, and onResume posts it again if an
 * answer is still waiting.
 */
package dranevik.vocabulary.toeic.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.ButterKnife
import butterknife.OnClick
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.save
import dranevik.vocabulary.toeic.R
import dranevik.vocabulary.toeic.model.Answer
import dranevik.vocabulary.toeic.model.Category
import dranevik.vocabulary.toeic.model.Test
import dranevik.vocabulary.toeic.model.TestCatIdFilter
import dranevik.vocabulary.toeic.utils.AdHelper
import dranevik.vocabulary.toeic.utils.AppUtils
import java.util.Comparator

class TestFragment() : Fragment() {

    private var categoryId: Int = 0
    private var tests: MutableList<Test> = mutableListOf()
    var answers: ArrayList<Answer> = ArrayList()
    /**
     * True means a tap is accepted. btnAnsClick sets it to false, and showQuestion sets it back to
     * true, so taps made during the two-second delay are ignored.
     */
    private var answerLocked: Boolean = true
    /**
     * Points at the current question. It moves forward as soon as an answer is given, before the
     * delayed task runs, and equals tests.size after the last answer.
     */
    private var questionIndex: Int = 0
    /**
     * Kept in a field so onPause can remove it and onResume can post it again.
     */
    private var nextQuestionTask: Runnable? = null
    private var finishTask: Runnable? = null
    /**
     * True once every question has been answered.
     */
    val isFinished: Boolean
        get() = questionIndex == tests.size
    /**
     * Handler() binds to the looper of the thread that builds the fragment.
     */
    private val finishHandler: Handler = Handler()
    private val nextHandler: Handler = Handler()

    companion object TestFragmentFactory {

        fun newInstance(categoryId: Int): TestFragment {
            val fragment = TestFragment()
            fragment.categoryId = categoryId
            // The category's tests are queried, answer3 is cleared on each one, and then the list
            // is shuffled, so the order differs for each new instance.
            val results = Test().query(TestCatIdFilter(categoryId))
            results.forEach { it.answer3 = "" }
            fragment.tests = results.toMutableList().apply { shuffle() }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        val actionBar: ActionBar? = (activity as AppCompatActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        if (actionBar != null)
            actionBar.title = Category.findById(categoryId)?.name

        //If we finish all questions, show result
        if (questionIndex < tests.size) {
            // The current question is shown. When a view is rebuilt after every question has been
            // answered, the else branch goes straight to the results.
            showQuestion(tests[questionIndex])

            try {
                val adsContainer = view.findViewById<CardView>(R.id.adsTestContainer)
                // The native banner is added only when the container has no children yet.
                if (adsContainer.childCount == 0)
                    AdHelper.showNativeBannerAd(activity!!, adsContainer)
            } catch (e: Exception) {
                Log.e("BE", e.message)
            }
        } else {
            openResults()
        }

    }


    /**
     * Sets all four cards back to white so the green or red from the last answer does not carry
     * over.
     */
    private fun resetButtonColors() {
        view!!.findViewById<CardView>(R.id.btnA).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        view!!.findViewById<CardView>(R.id.btnB).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        view!!.findViewById<CardView>(R.id.btnC).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        view!!.findViewById<CardView>(R.id.btnD).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
    }

    private fun showQuestion(test: Test) {
        answerLocked = true
        resetButtonColors()
        populateQuestion(test)
    }

    private fun populateQuestion(test: Test) {

        // Progress is shown 1-based. For example, index 0 of 20 tests passes 1 and 20 to
        // txt_progress.
        view?.findViewById<TextView>(R.id.txtQuesNumber)?.text = getString(R.string.txt_progress, questionIndex + 1, tests.size)
        view?.findViewById<TextView>(R.id.txtQuestion)?.text = AppUtils.fromHtmlCompat(
                test.getNormalizedWord().replace("\\n ", System.getProperty("line.separator")))

        // Loading answer options
        val items = test.getShuffledOptions()

        view?.findViewById<TextView>(R.id.txtA)?.text = items[0]
        view?.findViewById<TextView>(R.id.txtB)?.text = items[1]
        view?.findViewById<TextView>(R.id.txtC)?.text = items[2]
        // At least three options are needed; card D is hidden when there are only three.
        if (items.size > 3) {
            view?.findViewById<TextView>(R.id.txtD)?.text = items[3]
            view?.findViewById<CardView>(R.id.btnD)?.visibility = View.VISIBLE
        } else view?.findViewById<CardView>(R.id.btnD)?.visibility = View.GONE
    }

    @OnClick(R.id.btnA, R.id.btnB, R.id.btnC, R.id.btnD)
    fun btnAnsClick(view: View) {
        if (answerLocked) {
            answerLocked = false
            val test = tests[questionIndex]
            val answer = Answer().apply {
                text = test.getNormalizedWord()
                // answer2 names the field that holds the right answer: A for meaning, B for
                // example, C for translation, D for answer1. Any other value gives an empty
                // correct text.
                correct = when (test.answer2) {
                    "A" -> test.getMeaningText()
                    "B" -> test.getExampleText()
                    "C" -> test.getTranslationText()
                    "D" -> test.getAnswer1Text()
                    else -> ""
                }
                // The chosen answer is the text shown in the card's first child. Because text is
                // compared rather than position, this still works after the options are shuffled.
                selected = (view as ViewGroup).getChildAt(0).let { (it as TextView).text.toString() }
            }
            answers.add(answer)

            if (answer.isCorrect()) (view as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.green))
            else (view as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.red))

            // With 10 tests, answering the tenth moves the index to 10, which posts the finish
            // task instead of another question.
            questionIndex++
            if (questionIndex == tests.size) {
                finishTask = Runnable { openResults() }
                finishHandler.postDelayed(finishTask, 2000)

            } else {
                nextQuestionTask = Runnable { showQuestion(tests[questionIndex]) }
                nextHandler.postDelayed(nextQuestionTask, 2000)
            }
        }
    }

    private fun openResults() {
        // Booleans sort with false before true, so wrong answers come first.
        answers.sortWith(Comparator { a1, a2 -> a1.isCorrect().compareTo(a2.isCorrect()) })
        val transaction = fragmentManager?.beginTransaction()
        // ResultFragment takes the place of this fragment in R.id.container, using the sorted
        // answers and the categoryId.
        transaction?.replace(R.id.container, ResultFragment.newInstance(answers, categoryId))
        transaction?.commit()
    }

    private fun countCorrect(): Int {
        // An answer counts when its selected text equals its correct text.
        return answers.count { a -> a.correct == a.selected }
    }

    override fun onPause() {
        // Removes any pending task so it cannot run while the fragment is paused.
        if (finishTask != null) finishHandler.removeCallbacks(finishTask)
        if (nextQuestionTask != null) nextHandler.removeCallbacks(nextQuestionTask)
        val category: Category? = Category.findById(categoryId)

        // When countCorrect() is larger than the category's stored id, that count is written into
        // id and saved.
        if ((countCorrect().toLong() > category!!.id!!)) {
            category.id = countCorrect().toLong()
            category.save()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // An answer taken before a pause still waits for the task that onPause removed.
        if (!answerLocked) {
            // finishTask is set only after the last answer, so its presence picks the results
            // path. Otherwise the next-question task is posted again with a new two-second delay.
            if (finishTask != null) finishHandler.postDelayed(finishTask, 2000)
            else nextHandler.postDelayed(nextQuestionTask, 2000)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

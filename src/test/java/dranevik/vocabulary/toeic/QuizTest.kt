/*
 * Plays quizzes in TestActivity and checks category rows, answer colours, results, the question
 * list, stored best scores, interstitial frequency and the ad row. answer looks up the shown word
 * in Realm, takes the right option from answer2's letter and taps a card. runQuiz does that ten
 * times, advancing the clock two seconds after each answer so the next question appears.
 */
package dranevik.vocabulary.toeic

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import dranevik.vocabulary.toeic.adapter.ResultAdapter
import dranevik.vocabulary.toeic.model.Answer
import dranevik.vocabulary.toeic.model.Category
import dranevik.vocabulary.toeic.ui.activity.TestActivity
import dranevik.vocabulary.toeic.ui.fragment.ResultFragment
import dranevik.vocabulary.toeic.ui.fragment.TestListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import dranevik.vocabulary.toeic.model.Test as Question

@RunWith(RobolectricTestRunner::class)
class QuizTest {
    /**
     * Cards in option order A to D, matching the letter in answer2.
     */
    private val cards = listOf(R.id.btnA, R.id.btnB, R.id.btnC, R.id.btnD)

    private fun startQuiz(catId: Int): ActivityController<TestActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), TestActivity::class.java).putExtra("catId", catId)
        return Robolectric.buildActivity(TestActivity::class.java, intent).setup().also { idle() }
    }

    /** Taps the right or a wrong option of the question shown; card D shows only for four options. */
    private fun answer(activity: TestActivity, right: Boolean): CardView {
        val word = activity.findViewById<TextView>(R.id.txtQuestion).text.toString()
        // If two questions share the shown word, the first match is used.
        val question = Question().queryFirst { equalTo("word", word) }!!
        val options = listOf(question.meaning, question.example, question.translation, question.answer1)
        // answer2 is a letter indexed into ABCD. For example, 'C' picks translation.
        val rightText = options["ABCD".indexOf(question.answer2!!)]
        val shown = cards.map { activity.findViewById<CardView>(it) }.filter { it.visibility == View.VISIBLE }
        // Null or empty options get no visible card, so the shown texts must equal the non-empty
        // options, in any order.
        assertEquals(options.filterNotNull().filter { it.isNotEmpty() }.sorted(), shown.map { (it.getChildAt(0) as TextView).text.toString() }.sorted())
        // Taps the first visible card whose text matches the right answer, or does not match it,
        // as asked.
        val card = shown.first { ((it.getChildAt(0) as TextView).text == rightText) == right }
        card.performClick()
        idle()
        return card
    }

    private fun runQuiz(catId: Int, rightAnswers: Int): TestActivity {
        val activity = startQuiz(catId).get()
        repeat(10) {
            answer(activity, it < rightAnswers)
            shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(2))
        }
        return activity
    }

    private fun color(id: Int) = ContextCompat.getColor(RuntimeEnvironment.getApplication(), id)

    @Test
    fun categoryRowShowsBestScoreAndOpensItsQuiz() {
        // Category's id carries the best score, as bestScoreIsKeptOnceAndNeverLowered shows.
        // Storing 4 makes Travel, the second row, show 4/10 on a bar of max 10.
        Category.findById(2)!!.apply { id = 4 }.save()
        registerStore()
        val activity = startMain()
        val row = activity.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(1)
        assertEquals(listOf("Travel", "4/10"), shownTexts(row))
        val bar = row.findViewById<ProgressBar>(R.id.questionProgress)
        assertEquals(10, bar.max)
        assertEquals(4, bar.progress)
        row.findViewById<View>(R.id.btnItem).performClick()
        // The row starts TestActivity for a result with its catId, which is 2 for Travel.
        assertEquals(2, shadowOf(activity).nextStartedActivityForResult.intent.getIntExtra("catId", 0))
    }

    @Test
    fun quizTakesOnlyTheFirstTapAndEndsInResults() {
        val quiz = startQuiz(1)
        val activity = quiz.get()
        assertEquals("Office", activity.supportActionBar!!.title)
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals("1/10", activity.findViewById<TextView>(R.id.txtQuesNumber).text.toString())
        val wrong = answer(activity, false)
        val word = activity.findViewById<TextView>(R.id.txtQuestion).text.toString()
        val tapped = (wrong.getChildAt(0) as TextView).text
        assertEquals(color(R.color.red), wrong.cardBackgroundColor.defaultColor)
        val other = cards.map { activity.findViewById<CardView>(it) }.first { it != wrong }
        other.performClick()
        // After the first tap, further taps are ignored and the other cards stay white.
        assertEquals(color(R.color.white), other.cardBackgroundColor.defaultColor)
        // Pausing and resuming during the delay still moves on to question 2.
        quiz.pause().resume()
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(2))
        assertEquals("2/10", activity.findViewById<TextView>(R.id.txtQuesNumber).text.toString())
        assertEquals(color(R.color.green), answer(activity, true).cardBackgroundColor.defaultColor)
        repeat(8) {
            shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(2))
            answer(activity, true)
        }
        // After the tenth answer, the results wait for the same delay before replacing the quiz.
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.container) as? ResultFragment)
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(2))
        val results = activity.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is ResultFragment)
        // The results lead with the verdict and score, then the wrong group, which holds the first
        // word and the card tapped for it.
        assertEquals(listOf("PASSED", "9/10", "Wrong answers", word, "Your choice: $tapped"), shownTexts(results).take(5))
        assertEquals(9, results.getChildAt(0).findViewById<ProgressBar>(R.id.resultProgress).progress)
    }

    @Test
    fun resultsRules() {
        val context = RuntimeEnvironment.getApplication()
        val parent = FrameLayout(context)
        // The last right answers are the correct ones. For example, answers(7) gets word1 to word3
        // wrong and word4 to word10 right.
        fun answers(right: Int) = (1..10).map { n ->
            Answer().apply { text = "word$n"; correct = "right$n"; selected = if (n > 10 - right) "right$n" else "wrong$n" }
        }
        fun verdict(right: Int) =
            ResultAdapter(context, answers(right), true).onCreateViewHolder(parent, 0).itemView.findViewById<TextView>(R.id.txtResult).text
        // The verdict turns from FAILED to PASSED between 6 and 7 right, and 10 right gives
        // PERFECT.
        assertEquals("FAILED", verdict(6))
        assertEquals("PASSED", verdict(7))
        assertEquals("PERFECT", verdict(10))

        val adapter = ResultAdapter(context, answers(7), true)
        // Each row is created and bound at its own position, as the RecyclerView would do.
        fun row(i: Int) = adapter.onCreateViewHolder(parent, i).also { adapter.onBindViewHolder(it, i) }.itemView
        // Position 0 is the header, so answers start at 1 with the wrong ones first. Only the
        // first row of each group shows the group title; for example, row 4 opens the right group
        // after wrong rows 1 to 3.
        assertEquals(listOf("Wrong answers", "word1", "Your choice: wrong1", "Correct answer: right1"), shownTexts(row(1)))
        assertEquals(color(R.color.red), row(1).findViewById<TextView>(R.id.txtUserAns).currentTextColor)
        assertEquals(listOf("word2", "Your choice: wrong2", "Correct answer: right2"), shownTexts(row(2)))
        assertEquals(listOf("Right answers", "word4", "Your choice: right4", "Correct answer: right4"), shownTexts(row(4)))
        // The last row hosts one ad view in its bottom container.
        assertEquals(1, row(10).findViewById<CardView>(R.id.resultAdsContainerBottom).childCount)
        val unknown = Answer().apply { text = "word0"; correct = ""; selected = "wrong0" }
        // An answer with an empty correct value still gets a row: 11 answers plus the header give
        // 12 items.
        assertEquals(12, ResultAdapter(context, listOf(unknown) + answers(7), true).itemCount)
    }

    @Test
    fun questionListAfterTheQuizShowsWrongAnswersFirst() {
        val activity = runQuiz(3, 8)
        shadowOf(activity).clickMenuItem(R.id.question_list)
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is TestListFragment)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The same adapter runs without a summary here: row 0's header is gone, and wrong answers
        // still come first.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.headerResult).visibility)
        assertEquals("Wrong answers", shownTexts(list.getChildAt(1))[0])
        // With 8 right, the two wrong answers sit at positions 1 and 2, so the right group starts
        // at 3.
        assertEquals("Right answers", shownTexts(list.getChildAt(3))[0])
    }

    @Test
    fun bestScoreIsKeptOnceAndNeverLowered() {
        runQuiz(1, 7)
        runQuiz(1, 3)
        // Only one Category record for catId 1 is kept, and the later score of 3 leaves its best
        // at 7.
        assertEquals(listOf(7L), Category().query { equalTo("catId", 1L) }.map { it.id })
        registerStore()
        val list = startMain().findViewById<View>(R.id.mainContainer)
        assertEquals(listOf("Office", "7/10", "Travel", "0/10"), shownTexts(list))
    }

    @Test
    fun everySecondReturnFromAQuizShowsAnInterstitialUnlessAdsAreRemoved() {
        registerStore()
        val main = launchMain()
        val activity = main.get()
        val row = activity.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0)
        fun quizAndBack() {
            row.findViewById<View>(R.id.btnItem).performClick()
            main.pause().stop().restart()
            // No quiz actually runs: the result is handed straight back, as it would be after
            // returning from TestActivity.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
            main.resume()
            idle()
        }
        quizAndBack()
        assertNull(ShadowDialog.getLatestDialog())
        quizAndBack()
        // The first return shows no dialog, and the second shows the interstitial.
        assertNotNull(ShadowDialog.getLatestDialog())

        ShadowDialog.reset()
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("hide_ad", true).apply()
        quizAndBack()
        quizAndBack()
        // With hide_ad set, two more returns show no dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun sixthCategoryRowHostsAnAd() {
        // Four extra beginner categories make six rows, and the tall screen lets all of them be
        // laid out as children.
        for (catId in 7L..10L) Category().apply { this.catId = catId; subject = "beginner"; name = "Extra $catId"; id = 0 }.save()
        registerStore()
        val list = startMain().findViewById<RecyclerView>(R.id.recycler_view)
        val ads = (0 until list.childCount).map { list.getChildAt(it).findViewById<CardView>(R.id.adsContainer).childCount }
        // Only the sixth row's ad container holds a view.
        assertEquals(listOf(0, 0, 0, 0, 0, 1), ads)
    }
}

/*
 * Shows a TestFragment for the category id passed in the "catId" extra. Once the test is finished,
 * the question-list menu item swaps in a TestListFragment with the answers, incorrect ones first.
 * Leaving by Back or the up arrow always returns RESULT_OK to the caller.
 */
package dranevik.vocabulary.toeic.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem

import kotlinx.android.synthetic.main.activity_test.*

import dranevik.vocabulary.toeic.R
import dranevik.vocabulary.toeic.model.Answer
import dranevik.vocabulary.toeic.ui.fragment.TestFragment
import dranevik.vocabulary.toeic.ui.fragment.TestListFragment

class TestActivity : AppCompatActivity() {
    private var categoryId = 0
    private lateinit var testFragment: TestFragment
    companion object {
        var passKey = "VNbpHff6xlFtXQ"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        setSupportActionBar(toolbarPracticeTest)
        // Falls back to 0 when the starting intent has no "catId" extra.
        categoryId = intent.getIntExtra("catId", 0)

        testFragment = TestFragment.newInstance(categoryId)
        supportFragmentManager
                .apply {
                    this.beginTransaction().add(R.id.container, testFragment).commit()
                }
    }

    override fun onBackPressed() {
        // The result is set before super so that it is already in place if this Back finishes the
        // activity; the up arrow routes here too.
        setResult(Activity.RESULT_OK, Intent())
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_test, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> this.onBackPressed()
            R.id.question_list -> {
                // The menu item does nothing until the fragment reports the test finished. Answers
                // with an empty correct field are dropped, and if none remain, no list is shown.
                if (testFragment.isFinished) {
                    val answers = testFragment.answers
                            .filter { it.correct != "" }
                            .toMutableList()

                    answers.sortWith(BooleanComparator)
                    if (answers.isNotEmpty()) {
                        val questionsFragment = TestListFragment()
                        questionsFragment.setTestList(answers)
                        // addToBackStack means Back first pops back to the test fragment instead
                        // of finishing the activity.
                        supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.container, questionsFragment)
                                .addToBackStack("")
                                .commit()
                    }
                }
            }
        }
        // Every item, including home, also goes on to the superclass handler.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Kotlin orders false before true, so answers where isCorrect() is false sort ahead of correct
     * ones.
     */
    object BooleanComparator: Comparator<Answer> {
        override fun compare(first: Answer, second: Answer): Int {
            return first.isCorrect().compareTo(second.isCorrect())
        }
    }
}

/*
 * Holds one quiz answer; isCorrect is true when selected equals correct, including both null.
 */
package dranevik.vocabulary.toeic.model

class Answer {

    constructor()

    var text: String? = null
    var selected: String? = null
    var correct: String? = null

    fun isCorrect(): Boolean {
        return selected == correct
    }


}

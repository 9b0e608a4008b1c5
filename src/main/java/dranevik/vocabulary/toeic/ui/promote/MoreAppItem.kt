/*
 * Data for one promoted app row; bold defaults to false.
 */
package dranevik.vocabulary.toeic.ui.promote

class MoreAppItem(var appName: String, var icon: Int, var appUrl: String, var bold : Boolean = false) {
    companion object
}

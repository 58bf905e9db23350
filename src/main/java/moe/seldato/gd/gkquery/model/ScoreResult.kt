/*
 * Data of a successful score query: the candidate and their per-subject scores.
 */
package moe.seldato.gd.gkquery.model

class ScoreResult(val name: String, val number: String, val scores: List<Score>) {

    class Score(val subject: String, val score: Int)

}

package calculate

/** Orders a service's weekday habit scores from the highest weighted score to the lowest. */
class WeekdayScoreComparator : Comparator<Pair<String, List<Float>>> {
    override fun compare(a: Pair<String, List<Float>>, b: Pair<String, List<Float>>): Int =
        compareValues(b.second.firstOrNull(), a.second.firstOrNull())
}

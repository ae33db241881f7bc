/*
 * Orders ConfigJson.LabelConfig values by their id, using compareValues.
 */
package nebula.core.config.product

class LabelConfigIdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as ConfigJson.LabelConfig).id, (o2 as ConfigJson.LabelConfig).id)
}

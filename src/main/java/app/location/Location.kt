/*
 * Value object for a named location with an optional source and difficulty, plus a creation time
 * taken from the system clock.
 */
package app.location

class Location(
    val name: String,
    val source: String?,
    val difficulty: Int?,
) {
    /**
     * createdAt is left out of equals, hashCode and toString, so two Locations built at different
     * moments with the same fields compare equal.
     */
    val createdAt : Long = System.currentTimeMillis()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Location) return false

        if (name != other.name) return false
        if (source != other.source) return false
        if (difficulty != other.difficulty) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (difficulty?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Location(name=$name, source=$source, difficulty=$difficulty)"
    }
}

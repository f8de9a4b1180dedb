/*
 * Orders `User` objects by two Boolean keys built from their session ids, with a null session id
 * treated as `Long.MAX_VALUE`.
 */
package app.analytics.session

import com.devtodev.analytics.internal.domain.User

class UserSessionComparator : Comparator<User> {
    override fun compare(a: User, b: User): Int {
        // The first key is a < b, the second b < a, so the newest session sorts first.
        val firstLeft = a.sessionId ?: Long.MAX_VALUE
        val firstRight = b.sessionId ?: Long.MAX_VALUE
        val firstKey = firstLeft < firstRight
        val secondLeft = b.sessionId ?: Long.MAX_VALUE
        val secondRight = a.sessionId ?: Long.MAX_VALUE
        val secondKey = secondLeft < secondRight

        // `compareValues` on Booleans sorts false before true.
        return compareValues(firstKey, secondKey)
    }

}

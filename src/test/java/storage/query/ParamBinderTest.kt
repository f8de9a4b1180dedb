/*
 * Feeds appendSelection one param of each value kind and checks the WHERE clause and argument list
 * it builds up. Numbers and flags become text arguments, and clauses are joined with "and".
 */
package storage.query

import com.devtodev.analytics.internal.storage.EventParam
import org.junit.Assert.assertEquals
import org.junit.Test

/* The WHERE clause and arguments that appendSelection builds from a row's params. */
class ParamBinderTest {

    @Test
    fun numberFlagsAndStrings() {
        val selection = StringBuilder()
        val args = mutableListOf<String?>()
        listOf(
            EventParam("n", DbValue.LongValue(5)),
            EventParam("t", DbValue.BooleanValue(true)),
            EventParam("f", DbValue.BooleanValue(false)),
            EventParam("a", DbValue.StringValue("x")),
            EventParam("b", DbValue.NullableStringValue(null))
        ).forEach { ParamBinder.ClauseBuilder.appendSelection(it, selection, args, RemoverPattern.Equal) }
        assertEquals("n = ? and t = ? and f = ? and a LIKE ? and b = ?", selection.toString())
        // The flags become "1" and "0", and the string is matched with LIKE. The null string keeps
        // "= ?" and adds a null argument.
        assertEquals(listOf("5", "1", "0", "x", null), args)
    }
}

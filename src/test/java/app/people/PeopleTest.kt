/*
 * Checks the user profile kept by Core.people from end to end. Each test starts the SDK against a
 * StubServer, which runs a local python server in its own process, makes profile calls, and then
 * reads back what the server logged. sentParameters flushes the buffered events through Sdk.sent
 * and takes the parameters of the last pl event. It keeps each value as its json text, so numbers,
 * flags and nulls are all compared as strings. Validator.excluded is static and one test changes
 * it, so the @After hook empties it before it closes the server.
 */
package app.people

import app.analytics.models.BoolValue
import app.analytics.models.DoubleValue
import app.analytics.models.GenderValue
import app.analytics.models.LongValue
import app.analytics.models.ParamValue
import app.analytics.models.StringValue
import com.devtodev.analytics.external.people.DTDGender
import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.validator.Validator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import testsupport.Sdk
import testsupport.StubServer

/** The user profile, from the people proxy through the start to the stand-in server's log. */
@RunWith(RobolectricTestRunner::class)
class PeopleTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server process and its
     * own empty log.
     */
    private val stub = StubServer()
    private val people = Core.people

    @After
    fun stop() {
        // Without this line, the exclusion of "key" that one test sets would also refuse "key" in
        // every test that runs after it.
        Validator.excluded = emptyMap()
        stub.close()
    }

    // The parameters of the last `pl` event sent, each as its json text; null for a clear.
    private fun sentParameters(): Map<String, String>? =
        Sdk.sent(stub, "pl").last().optJSONObject("parameters")
            ?.let { p -> p.keys().asSequence().associateWith { p.get(it).toString() } }

    @Test
    fun valuesOfEachKindAreSent() {
        Sdk.start(stub)
        // The third argument is the method name that the error log uses when the call is refused,
        // as the last test checks for setAge.
        people.setValue("Name", StringValue("Ann"), "setName")
        people.setValue("age", LongValue(30), "setAge")
        people.setValue("rating", DoubleValue(2.5), "setValue")
        people.setValue("gender", GenderValue(DTDGender.Female), "setGender")
        people.setValue("cheater", BoolValue(true), "setCheater")
        // "Name" arrives as "name", so keys are lower-cased. All five keys come in the one last pl
        // event.
        val expected = mapOf("name" to "Ann", "age" to "30", "rating" to "2.5", "gender" to "2", "cheater" to "true")
        assertEquals(expected, sentParameters())
    }

    @Test
    fun getValueGivesTheStoredValueAndNullForAnUnknownKey() {
        Sdk.start(stub)
        people.setValue("age", LongValue(30), "setAge")
        val got = mutableListOf<ParamValue?>()
        // "AGE" finds the value stored under "age", so lookups ignore case too. The answer comes
        // through the callback, not as a return value.
        people.getValue("AGE") { got += it }
        people.getValue("unknown") { got += it }
        // The callbacks run on the SDK's queue, so the list stays empty until the queue drains.
        Sdk.awaitQueue()
        assertEquals(listOf(LongValue(30), null), got)
    }

    @Test
    fun incrementAddsALongAndADouble() {
        Sdk.start(stub)
        people.setValue("coins", LongValue(5), "setValue")
        people.increment("coins", LongValue(2))
        // "score" has no value yet, so the increments start from zero: 0 + 1.25 + 1.5 = 2.75.
        // Likewise coins gives 5 + 2 = 7.
        people.increment("score", DoubleValue(1.25))
        people.increment("score", DoubleValue(1.5))
        assertEquals(mapOf("coins" to "7", "score" to "2.75"), sentParameters())
    }

    @Test
    fun unsetIsSentAsNullThenDropped() {
        Sdk.start(stub)
        people.setValue("a", StringValue("x"), "setValue")
        people.setValue("b", StringValue("y"), "setValue")
        people.unset(listOf("a"))
        // The unset key is still sent once, as a json null whose text is "null".
        assertEquals(mapOf("a" to "null", "b" to "y"), sentParameters())
        // A new start sends every value kept: "a" is no longer among them.
        Sdk.start(stub)
        assertEquals(mapOf("b" to "y"), sentParameters())
    }

    @Test
    fun clearUserSendsNullParameters() {
        Sdk.start(stub)
        people.setValue("a", StringValue("x"), "setValue")
        people.clearUser()
        // single() shows that the value set just before the clear is not sent in an event of its
        // own.
        assertTrue(Sdk.sent(stub, "pl").single().isNull("parameters"))
    }

    @Test
    fun valuesSetAfterAClearAreSentAfterARestart() {
        Sdk.start(stub)
        people.clearUser()
        // No flush runs between the clear and the set, so both are still waiting when the next
        // start comes.
        people.setValue("a", StringValue("x"), "setValue")
        // The new start sends the clear; the value's changed key must have been kept with the card.
        Sdk.start(stub)
        assertEquals(mapOf("a" to "x"), sentParameters())
    }

    @Test
    fun reservedKeysOfAWrongTypeAndExcludedKeysAreRefused() {
        Sdk.start(stub)
        // This is set after the start, so the validator reads exclusions at call time.
        Validator.excluded = mapOf("pe" to listOf("key"))
        people.setValue("email", LongValue(1), "setEmail")
        people.setValue("gender", StringValue("Female"), "setGender")
        people.setValue("age", DoubleValue(1.5), "setAge")
        people.setValue("cheater", LongValue(1), "setCheater")
        people.increment("Age", DoubleValue(1.0))
        people.increment("key", LongValue(1))
        people.setValue(" ", LongValue(1), "setValue")
        // Only this call is valid. The others are a wrong type on a reserved key (case ignored, as
        // with "Age"), the excluded key and the blank key.
        people.increment("coins", LongValue(1))
        assertEquals(mapOf("coins" to "1"), sentParameters())
    }

    @Test
    fun callsBeforeTheStartReportNotInitialized() {
        Sdk.reset()
        // The value starts out non-null, so a null afterwards proves that the callback ran and was
        // handed null.
        var got: ParamValue? = StringValue("none yet")
        people.getValue("age") { got = it }
        people.setValue("age", LongValue(1), "setAge")
        people.clearUser()
        Sdk.awaitQueue()
        assertNull(got)
        listOf("setAge", "clearUser").forEach { name ->
            assertTrue(name, ShadowLog.getLogs().any { it.msg.contains("In the $name method an error") })
        }
    }
}

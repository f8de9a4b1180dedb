/*
 * Tests parseParams against toJsonArrayString over every value kind, and checks that it throws on
 * an array holding a non-object.
 */
package analytics.convert

import app.analytics.models.BoolValue
import app.analytics.models.DoubleValue
import app.analytics.models.GenderValue
import app.analytics.models.LongValue
import app.analytics.models.NullValue
import app.analytics.models.StringValue
import com.devtodev.analytics.external.people.DTDGender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/* Profile values written by toJsonArrayString come back alike from parseParams. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class JsonConverterTest {

    @Test
    fun everyValueKindRoundTrips() {
        // Both flag values, a fractional double and a NullValue are included, so each variant, and
        // not only each type, must survive the round trip.
        val params = mapOf(
            "name" to StringValue("Ann"),
            "age" to LongValue(30),
            "gender" to GenderValue(DTDGender.Female),
            "cheater" to BoolValue(true),
            "vip" to BoolValue(false),
            "score" to DoubleValue(2.5),
            "email" to NullValue()
        )
        assertEquals(params, parseParams(params.toJsonArrayString()))
    }

    @Test
    fun elementThatIsNotAnObjectThrows() {
        // The second element is the bare number 2; the test expects a ClassCastException, not a
        // skipped element or a JSONException.
        assertThrows(ClassCastException::class.java) { parseParams("[{\"a\":1},2]") }
    }
}

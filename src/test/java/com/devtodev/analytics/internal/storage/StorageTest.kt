/*
 * Writes each kind of row to SQLite through Storage on Robolectric's application, then reads it
 * back. roundTrip inserts a row, lets select fill a blank instance from the factory, and compares
 * idKey and each column's name and value. single() there requires the table to hold only that row.
 * The factories give other values than the written ones, so a match shows that the values came
 * from the database.
 */
package com.devtodev.analytics.internal.storage

import app.analytics.models.PeopleCard
import app.install.PackagesRecord
import app.storage.accrual.CurrencyAccrualEvent
import app.storage.accrual.ResourceEvent
import app.storage.accrual.ResourceType
import app.storage.restore.RestoreEventRecord
import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.domain.User
import app.analytics.sdk.core.model.events.tutorial.TutorialStepModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import storage.query.DbValue

/* Rows written to SQLite come back alike; selection and deletion by params. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class StorageTest {
    private val storage = Storage(RuntimeEnvironment.getApplication())

    /**
     * Closes the database after each test.
     */
    @After
    fun close() = storage.close()

    // Rows without equals compare by idKey and their column values.
    private fun columns(row: DbModel) = row.idKey to row.toList().map { it.name to it.value }

    private fun <T : DbModel> roundTrip(row: T, factory: () -> T): T {
        storage.insert(row)
        val read = storage.select(factory).single()
        assertEquals(columns(row), columns(read))
        return read
    }

    @Test
    fun everyRowKindRoundTrips() {
        val card = PeopleCard(userId = 3, json = "[]", updated = true)
        // PeopleCard also compares equal as a whole, so the row read back is checked with equals
        // as well.
        assertEquals(card, roundTrip(card) { PeopleCard() })
        val accrual = CurrencyAccrualEvent(-1, 3, DTDAccrualType.Bought, "gold", 7, "shop", 1000)
        assertEquals(accrual, roundTrip(accrual) { CurrencyAccrualEvent(-1, 0, DTDAccrualType.Bought, "", 0, "", 0) })
        val resource = ResourceEvent(-1, 3, ResourceType.Earned, "wood", 4)
        assertEquals(resource, roundTrip(resource) { ResourceEvent(-1, 3, ResourceType.Earned, "", 0) })
        roundTrip(RestoreEventRecord(-1, 9, true)) { RestoreEventRecord(-1, 0, false) }
        roundTrip(TutorialStepModel(-1, 3, 2)) { TutorialStepModel(-1, 0, 0) }
        roundTrip(User(userId = null, lastActivityTime = 5, level = 2, isActive = true)) { User() }
        roundTrip(PackagesRecord(userId = 3, packagesJson = "[]", packages = emptyList())) {
            PackagesRecord(packages = emptyList())
        }
    }

    @Test
    fun nullTextSurvives() {
        val record = PackagesRecord(userId = 3, packagesJson = null, packages = emptyList())
        // The factory sets packagesJson to "x", so a null result shows that the stored null
        // overwrote it.
        assertEquals(null, roundTrip(record) { PackagesRecord(packagesJson = "x", packages = emptyList()) }.packagesJson)
    }

    @Test
    fun selectUpdateAndDeleteByParams() {
        // Four users with levels 1 to 4; none of them active.
        listOf("a" to 1, "b" to 2, "c" to 3, "d" to 4).forEach { (id, level) -> storage.insert(User(userId = id, level = level)) }
        fun ids(vararg params: EventParam) = storage.select({ User() }, params.toList()).map { it.userId }
        val b = storage.select({ User() }, listOf(EventParam("level", DbValue.IntValue(2)))).single()
        b.isActive = true
        // Only b is written back with isActive true.
        storage.update(b)
        assertEquals(listOf("b"), ids(EventParam("isActive", DbValue.BooleanValue(true))))
        // Results come back in insertion order.
        assertEquals(listOf("a", "c", "d"), ids(EventParam("isActive", DbValue.BooleanValue(false))))
        assertEquals(listOf("c"), ids(EventParam("userId", DbValue.NullableStringValue("c"))))
        storage.delete({ User() }, listOf(EventParam("level", DbValue.IntValue(1))))
        storage.delete({ User() }, listOf(EventParam("isActive", DbValue.BooleanValue(true))))
        storage.delete({ User() }, listOf(EventParam("userId", DbValue.NullableStringValue("c"))))
        // The three deletes take away a by level, b by its flag and c by id, so only d is left.
        assertEquals(listOf("d"), ids())
        // A delete with no params removes every row.
        storage.delete({ User() })
        assertEquals(emptyList<String>(), ids())
    }
}

package com.devtodev.analytics.internal.services

import analytics.convert.parseParams
import analytics.convert.toDouble
import analytics.convert.toLong
import app.analytics.models.DoubleValue
import app.analytics.models.LongValue
import app.analytics.models.NullValue
import app.analytics.models.ParamValue
import app.analytics.models.PeopleCard
import com.devtodev.analytics.internal.domain.User
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.Storage
import storage.query.DbValue

/**
 * Keeps each user's profile as a PeopleCard row: its values (as json), whether they changed since
 * the last send and whether the profile was cleared. An unset value stays as a null until it is sent.
 */
internal class PeopleService(
    private val storage: Storage,
    private val userService: UserService
) : IPeopleService {
    override fun setValue(key: String, value: ParamValue) = change { card, properties, keys ->
        properties[key] = value
        keys += key
        card.updated = true
    }

    override fun getValue(key: String, handler: (ParamValue?) -> Unit) {
        // A value unset but not yet sent is already gone for the app.
        handler(activeCard().properties[key]?.takeIf { it !is NullValue })
    }

    override fun increment(key: String, value: ParamValue) = change { card, properties, keys ->
        val current = properties[key] ?: NullValue()
        // A DoubleValue increment makes a Double; a Long one keeps a Long.
        properties[key] = when (value) {
            is DoubleValue -> DoubleValue(current.toDouble().value + value.value)
            else -> LongValue(current.toLong().value + value.toLong().value)
        }
        keys += key
        card.updated = true
    }

    override fun unset(keys: List<String>) {
        if (keys.isEmpty()) return
        change { card, properties, changed ->
            // Sent as nulls, so the server drops them too; removeNulls forgets them after the send.
            keys.forEach { properties[it] = NullValue() }
            changed += keys
            card.updated = true
        }
    }

    override fun clearUser() = change { card, properties, keys ->
        properties.clear()
        keys.clear()
        card.updated = false
        card.cleared = true
    }

    override fun isNeedToSend(): Boolean = activeCard().let { it.updated || it.cleared }

    override fun isNeedToClear(): Boolean = activeCard().cleared

    override fun getParameters(ignoreUpdatedTime: Boolean): Map<String, ParamValue> {
        val card = activeCard()
        return if (ignoreUpdatedTime) card.properties else card.properties.filterKeys { it in card.changedKeys }
    }

    override fun removeNulls() = change { _, properties, _ -> properties.values.removeAll { it is NullValue } }

    override fun unmarkUpdated() = change { card, _, keys ->
        // A clear is sent without values: changes made after it wait for the next send.
        if (!card.cleared) {
            card.updated = false
            keys.clear()
        }
    }

    override fun unmarkCleared() = change { card, _, _ -> card.cleared = false }

    override fun removeInactiveUsers(users: List<User>) {
        for (user in users) {
            storage.delete({ PeopleCard() }, listOf(EventParam("userId", DbValue.LongValue(user.idKey))))
        }
    }

    /** The active user's card, made at first use; its values are read back from the json. */
    private fun activeCard(): PeopleCard {
        val userId = userService.activeUser.idKey
        val card = storage.select({ PeopleCard() }, listOf(EventParam("userId", DbValue.LongValue(userId))))
            .firstOrNull() ?: storage.insert(PeopleCard(userId = userId))
        card.properties = parseParams(card.json)
        return card
    }

    /** Applies [block] to the active card, its values and its changed keys, then stores the card. */
    private fun change(block: (PeopleCard, MutableMap<String, ParamValue>, MutableSet<String>) -> Unit) {
        val card = activeCard()
        val properties = card.properties.toMutableMap()
        val keys = card.changedKeys.toMutableSet()
        block(card, properties, keys)
        card.properties = properties
        card.changedKeys = keys.toList()
        storage.update(card)
    }
}

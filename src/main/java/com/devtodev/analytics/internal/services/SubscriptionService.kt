/*
 * One row per projectId holds the flag. A missing row reads as not yet sent, and marking makes the
 * row on first use or updates it after that.
 */
package com.devtodev.analytics.internal.services

import app.storage.restore.RestoreEventRecord
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.Storage
import storage.query.DbValue

/**
 * Remembers, in the project's RestoreEventRecord row, whether the restored purchase history
 * has been sent.
 */
internal class SubscriptionService(
    private val storage: Storage,
    private val projectId: Long
) : ISubscriptionService {

    private fun record(): RestoreEventRecord? = storage.select(
        { RestoreEventRecord(-1, projectId, false) },
        listOf(EventParam("projectId", DbValue.LongValue(projectId)))
    ).firstOrNull()

    /**
     * True both when there is no row and when the row's flag is false.
     */
    override fun isNeedRestoreHistory(): Boolean = record()?.alreadySendRestoreEvent != true

    override fun markAsSendRestoredHistory() {
        val record = record()
        if (record == null) {
            // The -1 is replaced, because insert sets the model's id from the new row.
            storage.insert(RestoreEventRecord(-1, projectId, true))
        } else {
            record.alreadySendRestoreEvent = true
            storage.update(record)
        }
    }
}

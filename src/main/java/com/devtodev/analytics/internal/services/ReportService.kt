/*
 * Sending happens in two phases. The first drains EventsService into stored records, and the
 * second walks every stored record, oldest first, posting each with the current device and user
 * ids. Events that fail to send therefore wait in storage, not in memory. The ids are attached at
 * send time, so a record uses whatever ids its user has when it goes out, not when it was packed.
 */
package com.devtodev.analytics.internal.services

import app.install.AppInfo
import app.install.PackagesRecord
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.domain.User
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.storage.Storage
import device.info.DeviceInfoCollector
import org.json.JSONObject
import sdk.core.internal.modules.backend.api.BackendApi
import sdk.core.internal.modules.backend.api.ReportResult
import sdk.core.internal.modules.backend.api.RequestMessage
import storage.query.DbValue

/**
 * Packs each user's waiting events into a PackagesRecord, keeps it, and sends every kept record;
 * a record the backend took is deleted, one that failed is sent again next time.
 */
internal class ReportService(
    private val storage: Storage,
    private val backend: BackendApi,
    private val appId: String,
    private val collector: DeviceInfoCollector,
    private val eventsService: EventsService,
    private val userService: UserService,
    private val projectService: ProjectService
) : IReportService {

    override fun sendBufferedEvents() {
        // With tracking off nothing is drained or sent, and the events already buffered stay in
        // EventsService.
        if (!projectService.trackingAvailable) return
        for ((userId, events) in eventsService.takeEvents()) {
            val record = PackagesRecord(userId = userId, packages = listOf(appInfo(events.map { it.json })))
            // The send loop below selects models with empty packages and reads only packagesJson,
            // so the json must be set here before the insert.
            record.packagesJson = record.json
            storage.insert(record)
        }
        val users = userService.getAllUsers()
        for (record in storage.select({ PackagesRecord(packages = emptyList()) })) {
            // A record whose user row is gone is skipped but stays stored; removeInactiveUsers and
            // removeAllReports are what delete such records.
            val user = users.firstOrNull { it.idKey == record.userId } ?: continue
            val deviceId = projectService.deviceIdentifiers.deviceIdentifier
            // A record with no json is skipped and stays stored.
            val data = JSONObject(record.packagesJson ?: continue)
                .put("deviceId", deviceId)
                .put("userId", user.userId ?: "")
                .putOpt("devtodevId", user.devtodevId)
            // The record's uuid goes with every attempt, so a record resent after a failure
            // carries the same uuid.
            when (backend.sendReport(appId, RequestMessage(data), record.uuid)) {
                ReportResult.ReportSuccess ->
                    storage.delete({ PackagesRecord(packages = emptyList()) }, listOf(EventParam("uuid", DbValue.StringValue(record.uuid))))
                ReportResult.ReportFailure -> Logger.warning("Report [${record.uuid}] is kept for the next sending")
            }
        }
    }

    /**
     * Wraps one user's event json strings with the app and device data that the collector gives at
     * packing time.
     */
    private fun appInfo(events: List<String>): AppInfo {
        val application = collector.applicationData.value
        return AppInfo(
            language = collector.deviceConstants.value.language,
            appVersion = application.appVersion,
            appBuildVersion = application.buildNumber.toString(),
            sdkVersion = application.sdkVersion,
            sdkCodeVersion = application.sdkCodeVersion,
            bundle = application.packageName,
            engine = application.engine,
            installationSource = application.installer,
            events = events
        )
    }

    override fun removeInactiveUsers(users: List<User>) = users.forEach {
        storage.delete({ PackagesRecord(packages = emptyList()) }, listOf(EventParam("userId", DbValue.LongValue(it.idKey))))
    }

    /**
     * Deletes every stored record, the active user's included, whether it has been sent or not.
     */
    override fun removeAllReports() = storage.delete({ PackagesRecord(packages = emptyList()) })
}

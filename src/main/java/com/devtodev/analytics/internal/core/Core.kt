/*
 * Keeps the proxies the app calls as singletons that exist before any start, and wires the running
 * SDK into them when start is called. start builds the device info collector, backend client,
 * storage, preferences and every service on the caller's thread. It then posts one task to
 * QueueManager's single background thread, and that task hands each proxy its live object. Because
 * that queue runs tasks in order, app calls queued after start find the proxies set.
 */
package com.devtodev.analytics.internal.core

import android.content.Context
import app.analytics.session.AnalyticsCore
import app.analytics.session.SessionManager
import app.device.info.DependencyContainer
import app.device.info.referrer.ReferrerStateDispatcher
import app.device.info.referrer.UtmReferrerController
import app.identifiers.Identifiers
import app.people.PeopleService
import app.push.PushEventService
import app.push.PushQueue
import app.receipt.AntiCheatService
import app.receipt.ReceiptService
import com.devtodev.analytics.internal.network.HttpNetwork
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.services.ActivityService
import com.devtodev.analytics.internal.services.ConfigService
import com.devtodev.analytics.internal.services.CurrencyAccrualService
import com.devtodev.analytics.internal.services.EventsService
import com.devtodev.analytics.internal.services.LevelResourceService
import com.devtodev.analytics.internal.services.ProjectService
import com.devtodev.analytics.internal.services.ReportService
import com.devtodev.analytics.internal.services.SubscriptionService
import com.devtodev.analytics.internal.services.TimerService
import com.devtodev.analytics.internal.services.UserService
import com.devtodev.analytics.internal.storage.Storage
import device.info.DeviceInfoCollector
import sdk.core.internal.modules.backend.BackendClient
import sdk.core.internal.modules.backend.RequestContentFactory
import sdk.core.internal.modules.backend.api.JsonResponseParser
import com.devtodev.analytics.internal.services.PeopleService as UserPeopleService

/**
 * The SDK's entry: the proxies the app calls, and the start that builds the running SDK and
 * hands it to them.
 */
object Core {
    /**
     * Shared with ConfigService and the session manager's id callback, so both reach the listener
     * and the SDK object stored here.
     */
    internal val identifiers = Identifiers()
    /**
     * Built with the identifiers holder; its actions are set only inside the queued start task.
     */
    val analyticsProxy = AnalyticsCore(identifiers)
    internal val people = PeopleService()
    internal val push = PushQueue()
    internal val receipts = ReceiptService()

    /**
     * Builds the services for this app id and the backend at serverUrl (empty for the default
     * endpoint), then queues the SDK's start behind the calls made so far.
     */
    fun start(context: Context, appId: String, serverUrl: String) {
        val container = DependencyContainer(context)
        val collector = DeviceInfoCollector(container)
        // The config, report and anti-cheat services all share this one backend client.
        val backend = BackendClient(HttpNetwork(), RequestContentFactory(), JsonResponseParser(), serverUrl)
        val storage = Storage(context)
        // The preferences file is named per app id, so app id "abc" uses "analytics_abc", and two
        // app ids on one device keep separate files.
        val preferences = context.getSharedPreferences("analytics_$appId", Context.MODE_PRIVATE)
        // userService comes first because the project, events and people services and several
        // services in the factory take it.
        val userService = UserService(storage)
        val projectService = ProjectService(preferences, collector, userService)
        val eventsService = EventsService(userService, projectService)
        val peopleService = UserPeopleService(storage, userService)
        // SubscriptionService gets the app id's String hashCode as a Long, so a given app id gives
        // the same number on every start.
        val services = ServicesFactory(
            projectService,
            userService,
            ActivityService(userService, projectService),
            ConfigService(backend, appId, projectService, userService, identifiers),
            CurrencyAccrualService(storage, userService, projectService),
            eventsService,
            ReportService(storage, backend, appId, collector, eventsService, userService, projectService),
            LevelResourceService(storage, userService, projectService),
            TimerService(projectService) { analyticsProxy.sendBufferedEvents() },
            peopleService,
            SubscriptionService(storage, appId.hashCode().toLong())
        )
        val sessionManager = SessionManager(services, context)
        // The callback reads identifiers.listener when an id arrives, not now, so a listener the
        // app sets after start is still told.
        sessionManager.devtodevIdCallback = { id -> identifiers.listener?.onReceived(id) }
        val pushEvents = PushEventService(services, context)
        val antiCheat = AntiCheatService(backend, appId)
        // Everything in this block runs on the queue thread after the tasks queued before it; the
        // proxies see their live objects only from here on.
        QueueManager.runIncoming {
            analyticsProxy.actions = sessionManager
            identifiers.analyticsAPI = sessionManager
            people.peopleService = peopleService
            push.delegate = pushEvents
            // antiCheatService is @Volatile, so other threads see the value set here.
            receipts.antiCheatService = antiCheat
            // With tracking off nothing is sent, not even the start's config and id requests;
            // turning tracking on does the start then.
            if (projectService.trackingAvailable) sessionManager.startSdk()
            // The referrer controller is connected whether or not tracking is available.
            container.controller.connect(ReferrerStateDispatcher(UtmReferrerController(), container))
        }
    }
}

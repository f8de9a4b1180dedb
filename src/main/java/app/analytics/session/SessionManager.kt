/*
 * Coordinates an analytics session layer: each public call reads state from services taken once
 * from the ServicesFactory, builds an event stamped with the current session id, user level and
 * active progression location, and queues it with eventsService, often followed by
 * reportService.sendBufferedEvents to flush it. activityService owns the session, and most event
 * methods drop their call or only log a warning when it has no session id. addLevelEvent turns
 * pending currency accruals into LevelResourceEvent records whenever the level, user or session
 * changes. projectService.trackingAvailable gates activity and people data, while the running flag
 * decides whether enabling tracking resumes work or performs the full startSdk sequence.
 */
package app.analytics.session

import android.content.Context
import app.identifiers.AnalyticsApi
import app.analytics.sdk.core.model.events.AdImpressionEvent
import app.analytics.sdk.core.model.events.Event
import app.analytics.sdk.core.model.events.LevelUpEvent
import app.analytics.sdk.core.model.events.LongParams
import app.analytics.sdk.core.model.events.ReferrerEvent
import app.analytics.sdk.core.model.events.TrackingStatusEvent
import app.log.LogEntry
import app.log.StopActivityEvent
import app.analytics.events.ReportEvent
import app.analytics.sdk.core.model.events.payments.PaymentType
import app.analytics.sdk.core.model.events.payments.PurchaseEvent
import app.analytics.sdk.core.model.events.payments.RealPaymentEvent
import app.analytics.sdk.core.model.events.payments.RestoredHistoryEvent
import app.analytics.sdk.core.model.events.payments.SubscriptionPaymentEvent
import app.analytics.models.ParamValue
import app.analytics.models.PropertiesEvent
import app.location.Location
import app.location.ProgressionFinishEvent
import app.location.ProgressionResult
import app.storage.accrual.CurrencyAccrualEvent
import app.storage.accrual.LevelResourceEvent
import app.storage.accrual.ResourceEvent
import app.storage.accrual.ResourceType
import app.analytics.sdk.core.model.events.social.SocialNetworkEvent
import app.analytics.sdk.core.model.events.social.SocialNetworkPostEvent
import app.analytics.sdk.core.model.events.tutorial.TutorialStepEvent
import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.external.analytics.getAccrualType
import com.devtodev.analytics.internal.core.ServicesFactory
import com.devtodev.analytics.internal.domain.User
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.services.IActivityService
import com.devtodev.analytics.internal.services.IConfigService
import com.devtodev.analytics.internal.services.ICurrencyAccrualService
import com.devtodev.analytics.internal.services.IEventsService
import com.devtodev.analytics.internal.services.ILevelResourceService
import com.devtodev.analytics.internal.services.IPeopleService
import com.devtodev.analytics.internal.services.IProjectService
import com.devtodev.analytics.internal.services.IReportService
import com.devtodev.analytics.internal.services.ISubscriptionService
import com.devtodev.analytics.internal.services.ITimerService
import com.devtodev.analytics.internal.services.IUserService
import com.devtodev.analytics.internal.validator.PaymentData
import com.devtodev.analytics.internal.validator.SocialNetworkPostData
import com.devtodev.analytics.internal.validator.ValidateAdImpressionData
import com.devtodev.analytics.internal.validator.Validator
import kotlin.math.ceil
import org.json.JSONObject

/**
 * Implements both SdkActions and AnalyticsApi over one shared set of services, so internal helpers
 * and the public API act on the same session, user and event-queue state.
 */
internal class SessionManager(val servicesFactory: ServicesFactory, context: Context) : SdkActions,
    AnalyticsApi {

    /**
     * Each service reference is read from the factory once at construction, so every method here
     * works against the same instances for the manager's lifetime.
     */
    val projectService: IProjectService = servicesFactory.projectService
    val userService: IUserService = servicesFactory.userService
    val activityService: IActivityService = servicesFactory.activityService
    val configService: IConfigService = servicesFactory.configService
    val currencyAccrualService: ICurrencyAccrualService = servicesFactory.currencyAccrualService
    val eventsService: IEventsService = servicesFactory.eventsService
    val reportService: IReportService = servicesFactory.reportService
    val levelResourceService: ILevelResourceService = servicesFactory.levelResourceService
    val timerService: ITimerService = servicesFactory.timerService
    val peopleService: IPeopleService = servicesFactory.peopleService
    val subscriptionService: ISubscriptionService = servicesFactory.subscriptionService

    /**
     * Becomes true only at the end of startSdk, and setTrackingAvailable reads it to choose
     * between resuming and a full start.
     */
    var running = false

    /**
     * Snapshots the bought and earned totals into one LevelResourceEvent, then clears them, so
     * each accrual is reported once. With a user, the event and the clearing target that stored
     * user; with null, they target the active user.
     */
    fun addLevelEvent(sessionId: Long, level: Int, timestamp: Long?, user: User?) {
        val earnedResources = currencyAccrualService.earnedResources
        val boughtResources = currencyAccrualService.boughtResources
        val levelResourceEvent = LevelResourceEvent(level, boughtResources, earnedResources, sessionId)
        // A null timestamp keeps whatever default the event sets; startSdk passes the accrual's
        // last created time so the record keeps its original moment.
        timestamp?.let { levelResourceEvent.timestamp = it }
        if (user != null) {
            eventsService.addEvent(levelResourceEvent, user)
            currencyAccrualService.removeResources(user)
        } else {
            eventsService.addEvent(levelResourceEvent)
            currencyAccrualService.removeResourcesForActiveUser()
        }
    }

    /**
     * Stays null until a caller assigns it; notifyDevtodevId then does nothing.
     */
    var devtodevIdCallback: ((Long) -> Unit)? = null

    override fun notifyDevtodevId() {
        val deviceIdentifiers = projectService.deviceIdentifiers
        devtodevIdCallback?.invoke(deviceIdentifiers.devtodevId)
    }

    /**
     * Does nothing without a session or with no pending accrual. Otherwise it records the accrual
     * at the level current at call time, which is why callers invoke it before changing level or
     * user.
     */
    fun flushCurrencyAccrual() {
        activityService.sessionId?.let { sessionId ->
            if (currencyAccrualService.isContainsCurrencyAccrual()) {
                addLevelEvent(sessionId, userService.getUserLevel(), null, null)
            }
        }
    }

    /**
     * Null when no progression is active, otherwise a one-element list holding the location name,
     * which is attached to most events built here.
     */
    val locationParams: List<String>?
        get() {
            val location = userService.getLocation()
            return location?.let { listOf(it.name) }
        }

    /**
     * Skipped when the validator excludes it; otherwise the device info event is queued without a
     * flush, and callers send it afterward.
     */
    fun sendDeviceInfo() {
        if (Validator.isExcluded("di", null)) return
        val deviceInfoEvent = projectService.getDeviceInfo()
        eventsService.addEvent(deviceInfoEvent)
    }

    /**
     * Runs in a fixed order: settle every stored user's leftover accruals, open a session, queue
     * device info, force-send people data, flush, fetch SDK and A/B config, and request backend
     * ids only when they are missing.
     */
    fun startSdk() {
        if (running) {
            Logger.error("The SDK is already running!", null)
        }
        // An activity already open before start is treated as misuse, and start is abandoned
        // without setting running.
        if (activityService.isActive()) {
            Logger.error("Activity cannot be launched before the SDK starts!", null)
            return
        }
        // Flush pending currency accruals of every stored user
        val allUsers = userService.getAllUsers().sortedWith(UserSessionComparator())
        // Only users that have both a stored session id and a last accrual time produce an event,
        // for example a user with session 12, level 3 and pending accruals yields one
        // LevelResourceEvent at level 3 with that time.
        for (user in allUsers) {
            user.sessionId?.let { sessionId ->
                currencyAccrualService.getLastCreatedTime(user)?.let { timestamp ->
                    addLevelEvent(sessionId, user.level, timestamp, user)
                }
            }
        }
        startActivity()
        sendDeviceInfo()
        sendPeopleData(true)
        reportService.sendBufferedEvents()
        configService.receiveSdkConfig()
        configService.receiveABConfig()
        if (!userService.hasBackendIds()) {
            configService.receiveUserBackendIds()
        }
        running = true
    }

    override fun isTrackingAvailable(completionHandler: (Boolean) -> Unit) {
        completionHandler(projectService.trackingAvailable)
    }

    override fun sendBufferedEvents() {
        // People data is queued first so it travels in the same flush as the other buffered
        // events.
        sendPeopleData(false)
        reportService.sendBufferedEvents()
    }

    /**
     * A no-op when a session is already open. When tracking is off, it only logs and no timers
     * start.
     */
    override fun startActivity() {
        if (activityService.isActive()) return
        if (projectService.trackingAvailable) {
            Logger.debug("Start activity", null)
            // The log entry is queued and flushed only when startActivity reports success and a
            // session id exists. Timers start whenever tracking is on, even if that call returns
            // false.
            if (activityService.startActivity()) {
                activityService.sessionId?.let { sessionId ->
                    eventsService.addEvent(LogEntry(sessionId, userService.getUserLevel(), locationParams))
                    reportService.sendBufferedEvents()
                }
            }
            timerService.startTimers()
        } else {
            Logger.info("SDK not active!\n\t Tracking status is Disable!", null)
        }
    }

    /**
     * Accruals and people data are flushed first, while the session id is still available. The
     * session id is also read before stopActivity ends the session.
     */
    override fun stopActivity() {
        if (activityService.isActive()) {
            Logger.debug("Stop activity", null)
            flushCurrencyAccrual()
            sendPeopleData(false)
            val sessionId = activityService.sessionId
            val duration = activityService.stopActivity()
            // A null or non-positive duration produces no stop event, but the flush and timer stop
            // still run.
            if (sessionId != null && duration != null && duration > 0) {
                eventsService.addEvent(StopActivityEvent(sessionId, userService.getUserLevel(), duration, locationParams))
            }
            reportService.sendBufferedEvents()
            timerService.stopTimers()
        }
    }

    /**
     * With ignoreUpdatedTime true, the change check is bypassed; startSdk uses this to force an
     * initial send. Nothing happens without tracking or a session.
     */
    fun sendPeopleData(ignoreUpdatedTime: Boolean) {
        if (!projectService.trackingAvailable) {
            return
        }
        if (!peopleService.isNeedToSend() && !ignoreUpdatedTime) {
            return
        }
        activityService.sessionId?.let { sessionId ->
            val level = userService.getUserLevel()
            var parameters: Map<String, ParamValue>? = null
            // When a clear is pending, parameters stay null and an event with null parameters is
            // sent. Otherwise an empty parameter map returns early and leaves the updated and
            // cleared marks untouched.
            if (!peopleService.isNeedToClear()) {
                parameters = peopleService.getParameters(ignoreUpdatedTime)
                if (parameters.isEmpty()) {
                    return
                }
            }
            val event = PropertiesEvent(level, sessionId, parameters, locationParams)
            eventsService.addEvent(event)
            // Runs only after the event is queued, so stored nulls and the updated and cleared
            // marks are reset only for data that was actually sent.
            peopleService.removeNulls()
            peopleService.unmarkUpdated()
            peopleService.unmarkCleared()
        }
    }

    override fun getObfuscatedAccountId(completionHandler: (String?) -> Unit) {
        completionHandler(projectService.getObfuscatedAccountId())
    }

    override fun isRestoreHistory(block: (Boolean) -> Unit) {
        val needRestoreHistory = subscriptionService.isNeedRestoreHistory()
        block(needRestoreHistory)
    }

    override fun getSdkVersion(completionHandler: (String) -> Unit) {
        completionHandler(projectService.getSDKVersion())
    }

    override fun getDeviceId(completionHandler: (String) -> Unit) {
        completionHandler(projectService.deviceIdentifiers.deviceIdentifier)
    }

    /**
     * Does nothing unless an active user id exists. Three guards reject an unchanged id, an id
     * equal to the device identifier, and an empty id while the default user is already active.
     */
    override fun setUserId(newUserId: String) {
        userService.getActiveUserId()?.let { activeUserId ->
            if (activeUserId == newUserId) {
                Logger.warning("The current userId is equal to the new userId [$newUserId]!", null)
                return
            }
            if (newUserId == projectService.deviceIdentifiers.deviceIdentifier) {
                Logger.warning("The userId matches the deviceId [$newUserId]!\n\tSetting up a userId is not possible", null)
                return
            }
            if (userService.isDefaultUser() && newUserId == "") {
                Logger.warning("The current user is already a default user", null)
                return
            }
            // For a non-default user with user counting on, the change acts as a session switch:
            // accruals are settled and the location cleared under the old user, the old session
            // closes, and the new user gets a fresh session and device info. In every other case
            // only the active user changes.
            if (!userService.isDefaultUser() && projectService.isUserCounting()) {
                flushCurrencyAccrual()
                userService.clearLocation()
                stopActivity()
                userService.activateUser(newUserId)
                startActivity()
                sendDeviceInfo()
                reportService.sendBufferedEvents()
            } else {
                userService.activateUser(newUserId)
            }

            Logger.info("The userId [$activeUserId] changed to [${userService.getActiveUserId() ?: ""}]!", null)
            if (userService.isDefaultUser()) {
                Logger.debug("Default user activated", null)
            }

            // Backend ids are requested for the newly active user only if it has none and tracking
            // is on.
            if (!userService.hasBackendIds() && projectService.trackingAvailable) {
                configService.receiveUserBackendIds()
            }
        }
    }

    /**
     * Purges the given users from every service that keeps per-user data, so no stale events,
     * reports, accruals or people data stay behind.
     */
    fun removeInactiveUsersData(users: List<User>) {
        Logger.debug("Remove inactive users ${users.map { it.userId ?: "" }}", null)
        userService.removeInactiveUsers(users)
        eventsService.removeInactiveUsers(users)
        currencyAccrualService.removeInactiveUsers(users)
        levelResourceService.removeInactiveUsers(users)
        reportService.removeInactiveUsers(users)
        peopleService.removeInactiveUsers(users)
    }

    /**
     * Rejects a missing source user, a target equal to the device identifier, and identical ids,
     * in that order.
     */
    override fun replaceUserId(fromUserId: String, toUserId: String) {
        val allUsers = userService.getAllUsers()
        val fromUser = allUsers.firstOrNull { it.userId == fromUserId }
        if (fromUser == null) {
            Logger.warning("The userId: [$fromUserId] not found!\n\tReplace not possible!", null)
            return
        }
        val deviceId = projectService.deviceIdentifiers.deviceIdentifier
        if (toUserId == deviceId) {
            Logger.warning("The toUserId matches the device ID [$deviceId]!\n\tReplace not possible!", null)
            return
        }
        if (fromUserId == toUserId) {
            Logger.warning("The fromUserId is equal to the toUserId [$toUserId]!\n\tReplace not possible!", null)
            return
        }
        val activeUserId = userService.getActiveUserId()
        val toUserIdUser = allUsers.firstOrNull { it.userId == toUserId }
        // When the target id already belongs to a stored user, that user's data is removed. If
        // that user is active, fromUserId is activated first so the active user is not the one
        // being deleted.
        toUserIdUser?.let {
            if (activeUserId == toUserId) {
                userService.activateUser(fromUserId)
            }
            removeInactiveUsersData(listOf(it))
        }
        userService.replaceUserId(fromUser, toUserId)
        if (!userService.hasBackendIds() && projectService.trackingAvailable) {
            configService.receiveUserBackendIds()
        }
        // The location is cleared only when the active id actually changed during the replace, the
        // user is not the default one, and user counting is on.
        if (!userService.isDefaultUser() && projectService.isUserCounting() && activeUserId != userService.getActiveUserId()) {
            userService.clearLocation()
        }
        sendDeviceInfo()
        sendBufferedEvents()
        Logger.info("User: [$fromUserId] renamed to [$toUserId]", null)
    }

    override fun getUserLevel(completionHandler: (Int) -> Unit) {
        completionHandler(userService.getUserLevel())
    }

    /**
     * Each step is recorded once per user. The same warning is logged when there is no session,
     * even if the step was never marked.
     */
    override fun markTutorialStep(step: Int) {
        val sessionId = activityService.sessionId
        if (sessionId != null && !userService.isTutorialStepMarked(step)) {
            eventsService.addEvent(TutorialStepEvent(userService.getUserLevel(), sessionId, step, locationParams))
            userService.markTutorialStep(step)
        } else {
            Logger.warning("Tutorial step [$step] is already used", null)
        }
    }

    override fun sendSocialNetworkEvent(socialNetwork: String) {
        activityService.sessionId?.let { sessionId ->
            eventsService.addEvent(
                SocialNetworkEvent(userService.getUserLevel(), sessionId, socialNetwork, locationParams)
            )
        }
    }

    /**
     * Passes an empty string instead of null when no user is active.
     */
    override fun getActiveUserId(completionHandler: (String) -> Unit) {
        val activeUserId = userService.getActiveUserId()
        activeUserId?.let {
            completionHandler(activeUserId)
        } ?: completionHandler("")
    }

    /**
     * A real level change first settles accruals at the old level, flushes, drops the active
     * user's level resources and turns aggregation off. Setting the same level only stores it
     * again and logs.
     */
    override fun setUserLevel(level: Int) {
        val activeUserId = userService.getActiveUserId()
        val lastUserLevel = userService.getUserLevel()

        if (level != lastUserLevel) {
            flushCurrencyAccrual()
            reportService.sendBufferedEvents()
            levelResourceService.removeResourcesForActiveUser()
            userService.resourceAggregation(false)
        }

        userService.setUserLevel(level)
        Logger.info("Set level [$level] for user [${activeUserId ?: ""}]", null)
    }

    /**
     * A request matching the current status only logs. Otherwise enabling sets the flag before
     * starting, because startActivity and sendPeopleData check it.
     */
    override fun setTrackingAvailable(newStatus: Boolean) {
        if (projectService.trackingAvailable == newStatus) {
            Logger.info("Tracking status is already ${if (newStatus) "Enable" else "Disable"}", null)
            return
        }

        if (newStatus) {
            projectService.trackingAvailable = newStatus
            eventsService.addEvent(TrackingStatusEvent(true))
            // When running, the SDK resumes and refetches configs; when not yet started, the full
            // startSdk sequence runs instead.
            if (running) {
                reportService.sendBufferedEvents()
                startActivity()
                configService.receiveSdkConfig()
                configService.receiveABConfig()
                configService.receiveUserBackendIds()
            } else {
                startSdk()
            }
        } else {
            // Pending data is wiped before the status event is queued, so after a disable the
            // flush carries the disable event and any final people data.
            eventsService.removeAllEvents()
            reportService.removeAllReports()
            levelResourceService.removeAllResources()
            currencyAccrualService.removeAllResources()
            stopActivity()
            eventsService.addEvent(TrackingStatusEvent(false))
            sendBufferedEvents()
            // The flag turns off only after that final flush. Before that point, sendPeopleData
            // inside sendBufferedEvents still sees tracking as enabled.
            projectService.trackingAvailable = newStatus
            configService.resetUserBackendIds()
        }
    }

    override fun sendCustomEvent(eventName: String, parameters: Map<String, Any>) {
        activityService.sessionId?.let { sessionId ->
            val reportEvent = ReportEvent(userService.getUserLevel(), sessionId, eventName, parameters, locationParams)
            eventsService.addEvent(reportEvent)
        }
    }

    override fun addCurrencyAccrual(currencyName: String, amount: Long, source: String, accrualType: DTDAccrualType) {
        // ResourceType.values().first throws NoSuchElementException if no ResourceType has the
        // accrual type's value. Each call feeds both the per-level totals and the pending accruals
        // that addLevelEvent later reports.
        levelResourceService.addLevelResource(ResourceEvent(-1, -1, ResourceType.values().first { it.value == accrualType.value }, currencyName, amount))
        currencyAccrualService.addCurrencyAccrual(CurrencyAccrualEvent(-1, -1, getAccrualType(accrualType.value), currencyName, amount, source, System.currentTimeMillis()))
    }

    override fun sendPurchase(purchaseId: String, purchaseType: String, currencyAmount: Long, resources: LongParams) {
        activityService.sessionId?.let { sessionId ->
            val userLevel = userService.getUserLevel()
            // Every spent resource is counted as Spent in the level totals before the purchase
            // event is queued. Without a session, nothing is counted.
            for ((key, value) in resources.values) {
                levelResourceService.addLevelResource(ResourceEvent(-1, -1, ResourceType.Spent, key, value)
                )
            }

            val purchaseEvent = PurchaseEvent(
                userLevel,
                sessionId,
                currencyAmount,
                resources,
                purchaseType,
                purchaseId,
                locationParams
            )
            eventsService.addEvent(purchaseEvent)
        }
    }

    /**
     * Pending accruals are flushed first, so they are recorded at the old level.
     */
    override fun sendLevelUp(level: Int, balances: LongParams) {
        activityService.sessionId?.let { sessionId ->
            flushCurrencyAccrual()
            val userLevel = userService.getUserLevel()
            val levelUpEvent = LevelUpEvent(level, sessionId, balances, null, null, null, locationParams)
            // Resource totals are attached only for a one-step increase: a user at level 4 calling
            // with 5 gets spent, earned and bought totals, while a call with 7 sends them as null.
            if (level == userLevel + 1) {
                levelUpEvent.spendResources = levelResourceService.getSpendResources()
                levelUpEvent.earnedResources = levelResourceService.getEarnedResources()
                levelUpEvent.boughtResources = levelResourceService.getBoughtResources()
            }
            // The level is stored before people data is sent, so those properties carry the new
            // level. Totals and accruals are cleared only after the flush.
            userService.resourceAggregation(true)
            userService.setUserLevel(level)
            eventsService.addEvent(levelUpEvent)
            sendPeopleData(false)
            reportService.sendBufferedEvents()
            levelResourceService.removeResourcesForActiveUser()
            currencyAccrualService.removeResourcesForActiveUser()
        }
    }

    /**
     * Starting a new progression replaces any active location, and its name then tags later events
     * through locationParams.
     */
    override fun startProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters) {
        val location = Location(eventName, parameters.source, parameters.difficulty)
        userService.activateLocation(location)
    }

    /**
     * Finishing requires an active progression with the same name, and the location is cleared
     * only when a session exists.
     */
    override fun finishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters) {
        val location = userService.getLocation()
        if (location == null) {
            Logger.warning("Progression event can't be finished!\n\tDoesn't have any started progression events", null)
            return
        }
        if (location.name != eventName) {
            Logger.warning("Progression event can't be finished!\n\tStarted progression event name is [${location.name}]\n\tCurrent event name is [$eventName]", null)
            return
        }
        activityService.sessionId?.let { sessionId ->
            val now = System.currentTimeMillis()
            var duration = parameters.duration
            // A non-positive supplied duration is replaced by the elapsed time rounded up to whole
            // seconds, for example 2500 ms becomes 3. A result of 0 is sent as a null duration.
            if (duration <= 0) {
                duration = ceil((now - location.createdAt).toDouble() / 1000).toInt()
            }
            val result = ProgressionResult(parameters.successfulCompletion, if (duration == 0) null else duration, location.difficulty, location.source)
            val userLevel = userService.getUserLevel()
            val spentResources = LongParams(parameters.spent)
            val earnedResources = LongParams(parameters.earned)
            val finishEvent = ProgressionFinishEvent(sessionId, userLevel, eventName, result, spentResources, earnedResources)
            eventsService.addEvent(finishEvent)
            sendPeopleData(false)
            reportService.sendBufferedEvents()
            userService.clearLocation()
            Logger.info("The ProgressionEvent: [$eventName] is finished", null)
        }
    }

    /**
     * Each order id is accepted once, because projectService marks it after queuing. A missing
     * session also falls through to the "already used" warning.
     */
    override fun sendPayment(paymentData: PaymentData, paymentType: PaymentType) {
        val sessionId = activityService.sessionId
        if (sessionId != null && !projectService.isCurrencyPaymentMarked(paymentData.orderId)) {
            val userLevel = userService.getUserLevel()
            // The when expression covers both payment types, and the two event classes take the
            // same arguments.
            val event: Event = when (paymentType) {
                PaymentType.RealPayment -> {
                    RealPaymentEvent(
                        sessionId, userLevel, paymentData.price,
                        paymentData.orderId, paymentData.productId,
                        paymentData.currencyCode, locationParams
                    )
                }
                PaymentType.SubscriptionPayment -> {
                    SubscriptionPaymentEvent(
                        sessionId, userLevel, paymentData.price,
                        paymentData.orderId, paymentData.productId,
                        paymentData.currencyCode, locationParams
                    )
                }
            }
            eventsService.addEvent(event)
            projectService.markCurrencyPayment(paymentData.orderId)
            sendPeopleData(false)
            reportService.sendBufferedEvents()
        } else {
            val eventName = when (paymentType) {
                PaymentType.RealPayment -> "Real payment"
                PaymentType.SubscriptionPayment -> "Subscription payment"
            }
            Logger.warning("$eventName with [${paymentData.orderId}] orderId is already used", null)
        }
    }

    /**
     * Runs only while a history restore is pending. An empty filtered list leaves it pending, so a
     * later call can still send it.
     */
    override fun restorePurchases(list: List<JSONObject>) {
        if (!subscriptionService.isNeedRestoreHistory()) return
        val actualPurchaseList = projectService.getActualPurchaseList(list)
        if (actualPurchaseList.isNotEmpty()) {
            eventsService.addEvent(RestoredHistoryEvent(actualPurchaseList))
            sendBufferedEvents()
            subscriptionService.markAsSendRestoredHistory()
        }
    }

    override fun sendSocialNetworkPost(socialNetworkPostData: SocialNetworkPostData) {
        activityService.sessionId?.let { sessionId ->
            eventsService.addEvent(
                SocialNetworkPostEvent(
                    userService.getUserLevel(),
                    sessionId,
                    socialNetworkPostData.name,
                    socialNetworkPostData.reason,
                    locationParams
                )
            )
        }
    }

    /**
     * The sent flag is set only after the event is queued with a session, so a call without a
     * session can be retried later.
     */
    override fun sendReferrer(utmData: Map<DTDReferralProperty, String>) {
        if (projectService.isRefererSent()) {
            Logger.info("The referrer has been sent", null)
            return
        }
        activityService.sessionId?.let { sessionId ->
            eventsService.addEvent(
                ReferrerEvent(
                    sessionId,
                    utmData[DTDReferralProperty.Source],
                    utmData[DTDReferralProperty.Campaign],
                    utmData[DTDReferralProperty.Content],
                    utmData[DTDReferralProperty.Medium],
                    utmData[DTDReferralProperty.Term],
                    null
                )
            )
            sendPeopleData(false)
            reportService.sendBufferedEvents()
            projectService.setRefererSent(true)
        }
    }

    override fun sendAdImpression(adImpression: ValidateAdImpressionData) {
        activityService.sessionId?.let { sessionId ->
            eventsService.addEvent(
                AdImpressionEvent(
                    sessionId,
                    adImpression.network,
                    adImpression.revenue,
                    adImpression.source,
                    adImpression.placement,
                    adImpression.unit,
                    locationParams
                )
            )
        }
    }

    /**
     * Returns projectService.paramsCount() directly.
     */
    override fun getParamsCount(): Int = projectService.paramsCount()
}

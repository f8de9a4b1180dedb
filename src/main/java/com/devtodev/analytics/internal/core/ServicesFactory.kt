package com.devtodev.analytics.internal.core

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

/**
 * Holds the services the start created, for SessionManager and the push service.
 */
internal class ServicesFactory(
    val projectService: IProjectService,
    val userService: IUserService,
    val activityService: IActivityService,
    val configService: IConfigService,
    val currencyAccrualService: ICurrencyAccrualService,
    val eventsService: IEventsService,
    val reportService: IReportService,
    val levelResourceService: ILevelResourceService,
    val timerService: ITimerService,
    val peopleService: IPeopleService,
    val subscriptionService: ISubscriptionService
)

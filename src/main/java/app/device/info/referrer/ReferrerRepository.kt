package app.device.info.referrer

import app.device.info.InstallReferrerController

/**
 * Gives the install-referrer connection that is opened and closed.
 */
internal interface ReferrerRepository {
    val controller: InstallReferrerController
}

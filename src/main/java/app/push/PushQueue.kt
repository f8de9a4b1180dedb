/*
 * Queues each push call on the incoming queue and forwards it to the delegate when the queue runs
 * it. If no delegate is set at that moment, the call is dropped and an error is logged.
 */
package app.push

import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.queue.QueueManager

internal class PushQueue : PushSink {

    /**
     * Read inside each queued lambda, so a delegate set after a call is queued but before it runs
     * still receives that call.
     */
    var delegate: PushSink? = null

    private fun logNotInitialized(methodName: String) {
        Logger.error("In the $methodName method an error has occurred: The SDK is not initialized yet!", null)
    }

    override fun pushToken(token: String, advertisingSDK: Boolean) {
        QueueManager.runIncoming {
            delegate?.pushToken(token, advertisingSDK) ?: logNotInitialized("pushToken")
        }
    }

    override fun pushReceive(pushReceiveTick: Long, pushId: Int) {
        QueueManager.runIncoming {
            delegate?.pushReceive(pushReceiveTick, pushId) ?: logNotInitialized("pushReceive")
        }
    }

    override fun pushOpened(eventTick: Long, pushId: Int, pushButtonId: String?) {
        QueueManager.runIncoming {
            delegate?.pushOpened(eventTick, pushId, pushButtonId) ?: logNotInitialized("pushOpened")
        }
    }
}

package app.push.button

/** The push categories the server gives for an app. */
internal class MessagingConfig(val categories: MutableList<PushCategory> = mutableListOf())

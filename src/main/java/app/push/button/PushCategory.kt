package app.push.button

/** A push notification category and its action buttons. */
internal data class PushCategory(val id: String, val buttons: List<ButtonInfo>)

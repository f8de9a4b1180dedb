package app.push.button

/** Describes an action button in a push notification. */
internal class ButtonInfo(
    /** Button identifier. */
    var id: String,

    /** The mode of interaction with the button. */
    var activationMode: String,

    /** The text that will be displayed on the button. */
    var text: String
) {

    /**
     * Two buttons are equal only when id, activationMode and text all match; hashCode uses the
     * same three fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ButtonInfo) return false
        if (id != other.id) return false
        if (activationMode != other.activationMode) return false
        if (text != other.text) return false
        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier hash, so equal buttons always give equal hashes.
        var result = id.hashCode()
        result = 31 * result + activationMode.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "Buttons(id=$id, activationMode=$activationMode, text=$text)"
    }
}

package app.install

class AppInfo(
    var language: String,
    var bundleId: String?,
    var advertisingId: String?,
    var sdkVersion: String,
    var installTime: Long,
    var buildNumber: String?,
    var storeId: String?,
    var installationSource: String,
    var packages: List<String>?
) {
    /**
     * Empty companion object lets other code attach extension functions to AppInfo.
     */
    companion object
}

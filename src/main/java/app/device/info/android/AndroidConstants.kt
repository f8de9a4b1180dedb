package app.device.info.android

/**
 * Stands for the platform constants in the device-info component; the collector reads
 * android.os.Build directly, so it carries no members.
 */
class AndroidConstants

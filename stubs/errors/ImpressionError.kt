// Stand-in for the ad SDK's impression errors.
package errors

enum class ImpressionError {
    ERROR_LOADING_WEB_VIEW,
    ERROR_DISPLAYING_VIEW,
    ERROR_CREATING_VIEW,
    ACTIVITY_MISSING_IN_MANIFEST,
    PENDING_IMPRESSION_ERROR,
}

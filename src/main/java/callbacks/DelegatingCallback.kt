package callbacks

/** The SDKs' name for the app's callback adapter. */
typealias DelegatingCallback = app.callbacks.CallbackAdapter

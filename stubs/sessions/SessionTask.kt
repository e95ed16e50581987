// Stand-in for the ad SDK's session write: index 7 stores the session in the store.
package sessions

import com.appodeal.ads.storage.SessionStore
import com.appodeal.ads.utils.session.b_2
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class SessionTask(
    private val store: SessionStore,
    private val session: b_2,
    completion: Continuation<Any?>?,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        store.stored = session
    }
}

// Stand-in for the transport SDK's upload job: the event store and the uploader it works with.
package upload

import com.smaato.sdk.core.remoteconfig.publisher.b_2
import persistence.SQLiteEventStorage

class UploadJob(val eventStore: SQLiteEventStorage, val uploader: b_2)

// Stand-in for the crash-reporting SDK's queues: a file queue, an object queue over it, and an
// in-memory queue.
package io.sentry.cache.tape

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

interface e

/** In-memory queue. */
class b_2 : e

/** Object queue over the file queue [tape]; [converter] turns elements into bytes. */
class d_2(val tape: h_2, val converter: a_2) : e {
    interface a_2
}

/**
 * File queue: a header (magic, element count) and at most [maxElements] entries.
 * The constructor throws IOException for a file without that header.
 */
class h_2(val file: File, val raf: RandomAccessFile, val maxElements: Int) {
    val size: Int

    init {
        raf.seek(0)
        if (raf.length() < HEADER || raf.readInt() != MAGIC) throw IOException("Not a queue file: $file")
        size = raf.readInt()
        if (size < 0 || size > maxElements) throw IOException("Bad element count $size in $file")
    }

    companion object {
        private const val MAGIC = 0x51554555
        private const val HEADER = 8L

        /** Opens [file] read/write, writing an empty queue's header when it is new. */
        @JvmStatic
        fun i(file: File): RandomAccessFile {
            val raf = RandomAccessFile(file, "rwd")
            if (raf.length() == 0L) {
                raf.writeInt(MAGIC)
                raf.writeInt(0)
            }
            return raf
        }
    }
}

// Stand-in for the transport SDK's cursor mappers; kind 7 reads transport_contexts rows.
package mappers

import android.database.Cursor
import transport.TransportContextRow

class CursorMapper(private val kind: Int) {

    fun map(cursor: Cursor): Any? {
        val rows = ArrayList<TransportContextRow>()
        while (cursor.moveToNext()) {
            rows += TransportContextRow(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3))
        }
        return rows
    }
}

// Stand-in for an SDK text source that hands its text to one listener.
package events

class TextSource(val listener: Listener) {

    interface Listener {
        fun onText(source: TextSource, text: String)
    }
}

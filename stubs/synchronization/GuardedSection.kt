// Stand-in for the transport SDK's guarded-section callback: work run under the store's guard.
package synchronization

interface GuardedSection {
    fun execute(): Any?
}

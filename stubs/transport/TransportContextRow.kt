// Stand-in for the transport SDK's context record: one row of transport_contexts.
package transport

class TransportContextRow(val id: Long, val backendName: String, val priority: Int, val extras: String?)

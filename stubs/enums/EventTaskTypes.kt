// Stand-in for the ad SDK's event task types, numbered 0..17.
package enums

enum class EventTaskTypes {
    A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R;

    companion object {
        @JvmStatic
        fun ordinal(type: EventTaskTypes) = type.ordinal
    }
}

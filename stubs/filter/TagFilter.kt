// Stand-in for the ad SDK's tag filter: the tags that are enabled.
package filter

class TagFilter(private val enabled: Set<String>) {
    val lock = Any()

    fun matches(tag: String) = tag in enabled
}

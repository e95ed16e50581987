// Stand-in for the ad SDK's startable creative component.
package component

interface Startable {
    fun start(value: String?)
}

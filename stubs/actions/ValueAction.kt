// Stand-in for an SDK callback that receives one value.
package actions

interface ValueAction {
    fun execute(value: Any)
}

// Stand-in for the ad SDK's impression.
package impression

import display.AdUnit
import display.ImpressionPresenter
import display.ImpressionState

class Impression(val adUnit: AdUnit, val presenter: ImpressionPresenter) {
    var state: ImpressionState? = null
}

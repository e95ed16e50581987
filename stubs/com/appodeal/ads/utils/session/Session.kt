// Stand-in for the Appodeal ad SDK's session records.
package com.appodeal.ads.utils.session

class a_2(val id: String)

class b_2(val id: String)

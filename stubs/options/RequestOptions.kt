// Stand-in for the ad SDK's load options; the default options have no settings.
package options

class RequestOptions

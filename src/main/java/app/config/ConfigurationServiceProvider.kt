/*
 * Hands out fixed configuration values through companion functions that need no instance; each
 * returns a literal, so no state is read or kept.
 */
package app.config

class ConfigurationServiceProvider {

    companion object {
        fun getApiKey(): String{
            return "YOUR_API_KEY"
        }

        fun getAccessToken(): String{
            return ""
        }
        fun getSiteId(): String{
            return "YOUR_SITE_ID"
        }
        fun getThreshold(): Float{
            return 0.98f
        }

        fun getRegion(): String {
            return ""
        }
    }
}

package app.netcheck

/** Told of each host that fails; the app hands one in. */
interface NetCheckListener {

    fun onError(host: String, message: String)
}

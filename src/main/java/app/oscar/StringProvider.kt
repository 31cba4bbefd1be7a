package app.oscar

import android.content.Context
import com.ralvaza.caltenix.R

/**
 * The status texts of the TAK link, shown in its notification and on the main screen.
 */
class StringProvider(private val context: Context) {

    /**
     * Each text is read at call time, so it follows the context's current configuration and
     * locale.
     */
    fun notAuthenticatedMessage(): String {
        return context.getString(R.string.link_status_not_authenticated)
    }

    fun socketErrorMessage(): String {
        return context.getString(R.string.link_status_socket_error)
    }

    fun emptyGroupMessage(): String {
        return context.getString(R.string.link_status_no_group)
    }

    /**
     * The group name is the single format argument. If the resource has no placeholder for it, the
     * name is left out of the text.
     */
    fun notConnectedToSocketMessage(group: String): String {
        return context.getString(R.string.link_status_not_connected_to_group, group)
    }

    /**
     * Same rule as notConnectedToSocketMessage: the group fills the resource's one placeholder.
     */
    fun connectedMessage(group: String): String {
        return context.getString(R.string.link_status_connected, group)
    }

    fun serverStartedMessage(): String {
        return context.getString(R.string.link_status_server_started)
    }

    fun serverStoppedMessage(): String {
        return context.getString(R.string.link_status_server_stopped)
    }

    fun serverErrorMessage(): String {
        return context.getString(R.string.link_status_server_error)
    }

    fun clientPendingMessage(): String {
        return context.getString(R.string.link_status_client_pending)
    }

    fun connectedToClientMessage(): String {
        return context.getString(R.string.link_status_connected_to_client)
    }

    fun disconnectedFromClientMessage(): String {
        return context.getString(R.string.link_status_disconnected_from_client)
    }
}

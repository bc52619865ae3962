package app.card;

import android.os.Bundle;

/**
 * Interface for receiving status updates.
 */
public interface StatusListener
{
    /**
     * This method gets fired when a status changes
     * @param eventId identifier of the status event
     * @param data extra data of the event
     */
    void onStatusChanged(final String eventId, final Bundle data);


}

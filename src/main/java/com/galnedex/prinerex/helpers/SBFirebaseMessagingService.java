/*
 * Handles incoming push messages. It parses the `data` entry of the payload twice: one copy is
 * checked for a `type` field, and the other is pruned of message text and only logged. Parse
 * failures are logged and do not stop the notification. If the engine's `Control` does not exist,
 * only a notification is posted. Otherwise the engine gets the full data map through
 * `onPushWillNotify` first, then the notification is posted.
 */
package com.galnedex.prinerex.helpers;

import com.engine.core.Control;
import com.engine.core.helpers.FirebaseMessagingService;
import com.engine.core.log.log;
import com.google.firebase.messaging.RemoteMessage;
import com.galnedex.prinerex.MainActivity;

import org.json.JSONObject;

public class SBFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        System.err.println( "MWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMW" );
        log.verbose( "MWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMWMW visible="+MainActivity.isActivityVisible()+ " instance="+MainActivity.instance );

        RemoteMessage.Notification notification = remoteMessage.getNotification();

        log.verbose("data="+remoteMessage.getData());

        JSONObject dataLog = null;
        try {

            // A malformed `data` entry throws here; the catch below only logs it, so `dataLog`
            // stays null.
            JSONObject data = new JSONObject( remoteMessage.getData().get("data") );
            // A second, separate parse, so removing fields for the log never alters `data`.
            dataLog = new JSONObject( remoteMessage.getData().get("data") );

            // Fails when the payload carries no type
            data.getString( "type" );

            if( dataLog.has("details") ) {
                JSONObject details = dataLog.getJSONObject("details");

                JSONObject detailsData = details.getJSONObject("data");
                // Removes the notify text and the nested message from the logged copy only. A
                // missing level throws, leaving `dataLog` partly pruned.
                detailsData.remove("notifyMessage");

                JSONObject innerData = detailsData.getJSONObject("data");
                innerData.remove("message");

            }

        } catch (Exception e){
            log.error("ERROR type=null ?");
        }

        log.verbose("dataLog="+dataLog);

        // With no engine control, nothing can receive `onPushWillNotify`, so only the notification
        // is shown.
        if ( Control.instance == null ) {

            log.verbose("1 notification=" + notification);

            doMessageNotify(remoteMessage, MainActivity.class);

        } else if ( Control.isActivityVisible() ) {

            log.verbose("2 notification=" + notification);
            log.verbose( "" );

            // Passes the whole data map, not just the `data` entry, to the engine before the
            // notification is built.
            Control.instance.push.onPushWillNotify( new JSONObject( remoteMessage.getData()) );
            log.verbose( "" );

            doMessageNotify(remoteMessage, MainActivity.class);
            log.verbose( "" );

        } else {

            // The activity is not visible; the steps are the same as in the visible branch.
            log.verbose("3 notification=" + notification);

            log.verbose( "" );

            Control.instance.push.onPushWillNotify( new JSONObject( remoteMessage.getData()) );
            log.verbose( "" );

            doMessageNotify(remoteMessage, MainActivity.class);
            log.verbose( "" );

        }

    }

}

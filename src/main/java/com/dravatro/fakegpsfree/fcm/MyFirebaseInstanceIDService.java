/*
 * Writes the new Firebase instance-ID token to the app log each time Firebase refreshes it; the
 * token is only logged here.
 */
package com.dravatro.fakegpsfree.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dravatro.fakegpsfree.AppLog;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        AppLog.logInfo("refreshedToken " + refreshedToken);
    }
}

/*
 * Receives Firebase instance-ID token refreshes; the handler takes no action.
 */
package com.pelvadex.trafficjam.free;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class PAFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {

    }
}

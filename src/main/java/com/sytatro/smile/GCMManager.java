/*
 * Holds one shared instance that handles push registration. checkRegistration first checks the
 * device and manifest. It then either resends a known id to the server or starts registration with
 * the sender id; that result reaches GCMIntentService.onRegistered and then registerOnServer. The
 * two server calls go through UrlLoader and set the registrar's registered-on-server flag from the
 * response's status field.
 */
package com.sytatro.smile;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

public class GCMManager {

    private static GCMManager singleton = null;
    
    /**
     * The instance is created lazily on the first call.
     */
    public static GCMManager getInstance() {
        if (singleton == null) {
            singleton = new GCMManager();
        }
        return singleton;
    }

    public String getRegistrationId(Context ctx) {
        return GCMRegistrar.getRegistrationId(ctx);
    }

    public void checkRegistration(final Context ctx) {
        GCMRegistrar.checkDevice(ctx);
        GCMRegistrar.checkManifest(ctx);

        final String regId = getRegistrationId(ctx);

        // An empty id, or one the registrar does not report as registered, leads to a new register
        // call.
        if (!regId.equals("")) {
            if (GCMRegistrar.isRegistered(ctx)) {
                // A known id is resent on every check, not only when the server flag is unset.
                registerOnServer(ctx, regId);
                return;
            }
        }

        GCMRegistrar.register(ctx, Application.GCM_SENDER_ID);
    }

    public void registerOnServer(final Context ctx, String registerId) {
        Application app = Application.getInstance();
        app.getUrlLoader().getJSONUrl(
                String.format(Application.PATH_PUSH_REGISTERDEVICE, registerId, app.getLanguage()),
                new UrlLoader.OnUrlLoadJsonListener() {

                    @Override
                    public void onError(String description) {
                        // Network and parse errors are only printed, and the server flag stays
                        // unchanged.
                        System.out.print(description);
                    }

                    @Override
                    public void onComplete(JSONObject content) {
                        try {
                            if (content.getString("status").equals("ok")) {
                                // The flag is set only on an ok status; any other status leaves it
                                // as it was.
                                if (!GCMRegistrar.isRegisteredOnServer(ctx)) {
                                    GCMRegistrar.setRegisteredOnServer(ctx, true);
                                }
                            }
                        } catch (Exception error) {
                            System.out.print(error.getMessage());
                        }

                    }

                });
    }

    public void unRegisterOnServer(final Context ctx, String registerId) {
        Application app = Application.getInstance();
        app.getUrlLoader().getJSONUrl(
                String.format(Application.PATH_PUSH_UNREGISTERDEVICE, registerId),
                new UrlLoader.OnUrlLoadJsonListener() {

                    @Override
                    public void onError(String description) {
                        System.out.print(description);
                    }

                    @Override
                    public void onComplete(JSONObject content) {
                        try {
                            if (content.getString("status").equals("ok")) {
                                // Clearing the flag makes a later onUnregistered skip the server
                                // call.
                                GCMRegistrar.setRegisteredOnServer(ctx, false);
                            }
                        } catch (Exception error) {
                            System.out.print(error.getMessage());
                        }

                    }

                });
    }
}

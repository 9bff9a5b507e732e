// Stand-in for play-services-location's SettingsClient: checks Android's own location settings.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * Succeeds when LocationManager has a provider switched on for the requests (none: nothing to
     * check), else fails with RESOLUTION_REQUIRED, as when the user has to switch location on.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (request.getRequests().isEmpty()
                || !FusedLocationProviderClient.enabledProviders(context).isEmpty()) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        return Tasks.forException(new ApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is switched off")));
    }
}

/*
 * Asks for location permissions when it is built, then on startUpdates registers itself with the
 * GPS provider, or else the network provider. It hands each fix, including a cached last-known
 * one, to a single LocationListener2. The context is cast to Activity for permission requests, so
 * it must be an Activity. Call stopUpdates to unregister; startUpdates can be called again after
 * that.
 */
package org.calbetec.compasspro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * A class for tracking location changes.
 */
public class LocationTracker implements LocationListener {
    public interface LocationListener2 {
        void onLocationReceived(Location location);
    }

    /**
     * The receiver of every fix; while it is null, fixes are dropped.
     */
    private LocationListener2 listener;
    /**
     * gpsEnabled and networkEnabled record which providers were on at the last startUpdates.
     */
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    /**
     * Cleared at each startUpdates and set once a fix arrives.
     */
    private boolean locationReceived = false;

    private LocationManager locationManager;
    private Location lastLocation = null;

    private final Context context;

    /**
     * From API 23 each permission is checked on its own, so a single construction may raise both a
     * fine and a coarse request.
     */
    LocationTracker(Context context) {
        this.context = context;

        if (Build.VERSION.SDK_INT >= 23) {
            int checkSelfFine = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkSelfFine != PackageManager.PERMISSION_GRANTED) {
                requestFineLocation();
            }
            int checkSelfCoarse = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkSelfCoarse != PackageManager.PERMISSION_GRANTED) {
                requestCoarseLocation();
            }
        }

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The Cancel button has no listener, so it only closes the dialog and requests nothing.
     */
    private void showDialog(String text, DialogInterface.OnClickListener okListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create();
        alertDialog.show();
    }

    /**
     * When a rationale is due, the user first sees a dialog, and OK then asks for fine and coarse
     * together. Otherwise only fine location is requested. Both paths use request code 0.
     */
    private void requestFineLocation() {
        final Activity activity = (Activity) context;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showDialog("You need to allow to access precise location", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    /**
     * Same flow as requestFineLocation, but it asks only for coarse location on both paths.
     */
    private void requestCoarseLocation() {
        final Activity activity = (Activity) context;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            showDialog("You need to allow to access approximate location", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    /**
     * Returns without registering unless fine or coarse permission has been granted.
     */
    void startUpdates() {
        locationReceived = false;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }


        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                // Asks for updates at most every 30000 ms and after at least 10 m of movement.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 10, this);
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        // A cached GPS fix is delivered at once, and the return skips the network
                        // provider entirely.
                        onLocationChanged(lastLocation);
                        return;
                    }
                }
            }

            // The network provider is tried when GPS is off or has no cached fix, so both
            // providers can end up registered.
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 10, this);
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        onLocationChanged(lastLocation);
                        return;
                    }
                }
            }

            // The settings prompt appears only when GPS is off. If GPS is on but neither provider
            // had a cached fix, nothing is shown and the code waits for live updates.
            if (!gpsEnabled) {
                showGpsSettingsDialog();
            }

        } catch (Exception e) {
            // Provider errors are printed and do not reach the caller.
            e.printStackTrace();
        }
    }

    public void setListener(LocationListener2 listener) {
        this.listener = listener;
    }

    /**
     * Performs the same permission check as startUpdates; it only unregisters when at least one
     * location permission is held.
     */
    void stopUpdates() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }
    
    /**
     * Open Settings launches the system location-source screen through the stored context.
     */
    public void showGpsSettingsDialog() {
        new AlertDialog.Builder(context)
                .setTitle("Location not available, Open GPS?")
                .setMessage("Activate GPS to use use location services?")
                .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Live updates and cached fixes both pass through here, so the listener cannot tell them
        // apart.
        locationReceived = true;
        if (listener != null) {
            listener.onLocationReceived(location);
        }
    }

    /**
     * Provider and status changes are ignored, and registration is not updated when a provider is
     * switched on or off.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}

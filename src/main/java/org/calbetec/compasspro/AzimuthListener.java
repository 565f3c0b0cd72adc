package org.calbetec.compasspro;

import android.view.View;

/**
 * A callback for view clicks.
 */

public interface AzimuthListener {
    /**
     * Called with the view that was clicked.
     */
    void onClick(View v);

}

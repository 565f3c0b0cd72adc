/*
 * Names the two azimuth references, geographical and geomagnetic, with the stable int codes under
 * which AppPreferences saves the choice.
 */
package org.calbetec.compasspro;

enum AzimuthMode {
    GEOGRAPHICAL(0),
    GEOMAGNETIC(1);

    private int value;
    AzimuthMode(int value) {
        this.value = value;
    }
    public int getValue() {
        return this.value;
    }

    /**
     * Scans every constant for a matching code, returning null if none matches, for example 2.
     */
    public static AzimuthMode fromValue(int value) {
        for(AzimuthMode type : AzimuthMode.values()) {
            if(type.getValue() == value){
                return type;
            }
        }
        return null;
    }
}

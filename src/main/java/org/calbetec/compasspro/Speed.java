/*
 * Names the two speed units, km/h and mph, with the int codes AppPreferences stores.
 */
package org.calbetec.compasspro;

enum Speed {
    KMH(0),
    MPH(1);

    private int value;
    Speed(int value) {
        this.value = value;
    }
    public int getValue() {
        return this.value;
    }

    /**
     * Returns the constant with the matching code, or null for any other int.
     */
    public static Speed fromValue(int value) {
        for(Speed type : Speed.values()) {
            if(type.getValue() == value){
                return type;
            }
        }
        return null;
    }
}

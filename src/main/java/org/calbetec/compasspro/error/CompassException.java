/*
 * Checked exception with an optional message; callers must catch or declare it.
 */
package org.calbetec.compasspro.error;

public class CompassException extends Exception {

    /**
     * Leaves the detail message null.
     */
    public CompassException(){ }
    public CompassException(String error){
        super(error);
    }
}

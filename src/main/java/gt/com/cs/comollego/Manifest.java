/*
 * Holds the custom MAPS_RECEIVE permission name as a string constant inside a nested class.
 */
package gt.com.cs.comollego;

public final class Manifest { 
    public static final class permission {
        public static final String MAPS_RECEIVE="gt.com.cs.comollego.permission.MAPS_RECEIVE";
    }
}

package gt.com.cs.comollego.global;

import gt.com.cs.comollego.structures.InAppItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state: the signed-in user, the menu entry shown and the store's paid points.
 */
public class Global {

    /**
     * Fixed at false; flipping it is a code change, not a runtime setting.
     */
    public static final boolean _DEBUG_ = false;

    // Signed-in user; empty when nobody is signed in
    public static String gStrMyID = "";
    /**
     * Kept in step with the saved "MyName" setting; the tests' signIn sets both.
     */
    public static String gStrMyName = "";

    // Menu entry shown in MainActivity
    public static int gFragIdx = 0;

    /**
     * Static state outlives any one screen, so the tests reset this to false before each test.
     */
    public static boolean gHasFreePoint = false;

    // One row a paid point of the store: {sku, name, duration in days, description}
    public static final String[][] gInAppItemArray = new String[][] {
            {"gt.com.cs.comollego1", "PUNTO 1 AÑO", "365 días", "Vigencia del nombre por 1 año.\nNombre libre, contraseña y descripción."},
            {"gt.com.cs.comollego2", "PUNTO 2 AÑOS", "730 días", "Vigencia del nombre por 2 años.\nNombre libre, contraseña y descripción."},
            {"gt.com.cs.comollego3", "PUNTO INDEFINIDO", "Indefinido", "Vigencia del nombre indefinida.\nNombre libre, contraseña y descripción."},
            {"android.test.purchased", "PUNTO DE PRUEBA", "1 día", "Compra de prueba."},
    };

    /**
     * Filled at run time, unlike the fixed array above; the tests clear it before each one so no
     * items carry over.
     */
    public static List<InAppItemInfo> gInAppItemList = new ArrayList<>();
}

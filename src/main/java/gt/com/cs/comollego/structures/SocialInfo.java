/*
 * Serializable, Gson-mapped social record with slug id, slug, description, password, coordinates
 * and a favorite value stored as an integer.
 */
package gt.com.cs.comollego.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SocialInfo implements Serializable
{
    @SerializedName("slugid")
    public String strSlugID = "";
    @SerializedName("slug")
    public String strSlug = "";
    @SerializedName("descripcion")
    public String strDescription = "";
    @SerializedName("password")
    public String strPassword = "";
    /**
     * Coordinates start at -10000.0 and stay there when the keys are absent.
     */
    @SerializedName("latitud")
    public double nLat = -10000.0;
    @SerializedName("longitud")
    public double nLng = -10000.0;
    @SerializedName("favorito")
    public int nFavorite = 0;
}

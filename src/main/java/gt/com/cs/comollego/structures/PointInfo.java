/*
 * Serializable, Gson-mapped point record carrying an id, slug, description, password and
 * expiration, plus a title and a paid flag.
 */
package gt.com.cs.comollego.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointInfo implements Serializable
{
    public PointInfo()
    {
    }

    public PointInfo(String strTitle)
    {
        this.strTitle = strTitle;
    }

    @SerializedName("slugid")
    public String strID = "";
    @SerializedName("slug")
    public String strSlug = "";
    @SerializedName("descripcion")
    public String strDescription = "";
    @SerializedName("password")
    public String strPassword = "";
    @SerializedName("vencimiento")
    public String strExpiration = "";
    /**
     * Without SerializedName, Gson matches these two fields by their own names; the one-argument
     * constructor sets strTitle, and bIsPaid stays false unless it is set.
     */
    public String strTitle = "";
    public boolean bIsPaid = false;
}

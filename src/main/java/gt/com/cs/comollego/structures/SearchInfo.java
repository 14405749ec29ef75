/*
 * Serializable, Gson-mapped search result holding an id, a type and a slug, all as strings.
 */
package gt.com.cs.comollego.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchInfo implements Serializable
{
    @SerializedName("id")
    public String strID = "";
    @SerializedName("tipo")
    public String strType = "";
    @SerializedName("slug")
    public String strSlug = "";
}

/*
 * Gson-mapped favorite entry holding ids for the favorite, the slug and the business, plus a
 * nested slug object. The JSON key slug maps to that nested object, not to a plain string.
 */
package gt.com.cs.comollego.structures;

import com.google.gson.annotations.SerializedName;

public class FavoriteInfo
{
    @SerializedName("favoritoid")
    public String strFavoriteID = "";
    @SerializedName("slugid")
    public String strSlugID = "";
    @SerializedName("empresaid")
    public int nBusinessID = 0;
    @SerializedName("slugidc")
    public String strID = "";
    @SerializedName("slug")
    public SlugInfo slugInfo = new SlugInfo();

    public class SlugInfo
    {
        @SerializedName("slugid")
        public String strSlugID = "";
        @SerializedName("slug")
        public String strSlug = "";
        @SerializedName("fecha")
        public String strDate = "";
    }
}

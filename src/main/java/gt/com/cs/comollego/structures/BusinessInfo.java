/*
 * Gson-mapped company profile: a numeric id, name, phone, web address, email, a logo value and one
 * string per social network. Each string starts empty and the id starts at zero, so a key missing
 * from the JSON leaves those defaults in place.
 */
package gt.com.cs.comollego.structures;

import com.google.gson.annotations.SerializedName;

public class BusinessInfo
{
    @SerializedName("empresaid")
    public int nID = 0;
    @SerializedName("nombre")
    public String strName = "";
    @SerializedName("pbx")
    public String strPbx = "";
    @SerializedName("web")
    public String strWeb = "";
    @SerializedName("email")
    public String strEmail = "";
    @SerializedName("facebook")
    public String strFacebook = "";
    @SerializedName("twitter")
    public String strTwitter = "";
    @SerializedName("youtube")
    public String strYouTube = "";
    @SerializedName("pinterest")
    public String strPinterest = "";
    @SerializedName("whatsapp")
    public String strWhatsApp = "";
    @SerializedName("instagram")
    public String strInstagram = "";
    @SerializedName("logo")
    public String strLogo = "";
}

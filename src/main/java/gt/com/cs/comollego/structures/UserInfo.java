/*
 * Gson-mapped user record with an id, name and email, all kept as strings.
 */
package gt.com.cs.comollego.structures;

import com.google.gson.annotations.SerializedName;

public class UserInfo
{
    @SerializedName("id")
    public String strID = "";
    @SerializedName("nombre")
    public String strName = "";
    @SerializedName("email")
    public String strEmail = "";
}

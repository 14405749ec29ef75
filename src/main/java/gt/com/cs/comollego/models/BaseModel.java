/*
 * Envelope fields that the response models share: a numeric code and message text.
 */
package gt.com.cs.comollego.models;

import com.google.gson.annotations.SerializedName;

public class BaseModel
{
    @SerializedName("codigoerror")
    public int nCode = 1;
    @SerializedName("error")
    public String strMessage = "Error";
}

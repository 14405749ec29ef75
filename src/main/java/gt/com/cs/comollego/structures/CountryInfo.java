package gt.com.cs.comollego.structures;

import com.google.gson.annotations.SerializedName;

/**
 * Only constructor takes a name, so Gson must build instances without running it.
 */
public class CountryInfo
{
    public CountryInfo(String strName)
    {
        this.strName = strName;
    }

    @SerializedName("id")
    public int nID = 0;
    @SerializedName("nombre")
    public String strName = "";
}

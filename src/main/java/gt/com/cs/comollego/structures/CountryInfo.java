package gt.com.cs.comollego.structures;

import com.google.gson.annotations.SerializedName;

/**
 * Gson builds instances through the no-argument constructor, so a missing name stays empty.
 */
public class CountryInfo
{
    public CountryInfo()
    {
    }

    public CountryInfo(String strName)
    {
        this.strName = strName;
    }

    @SerializedName("id")
    public int nID = 0;
    @SerializedName("nombre")
    public String strName = "";
}

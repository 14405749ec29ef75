/*
 * Response envelope whose data key holds an array of countries; the list starts empty rather than
 * null.
 */
package gt.com.cs.comollego.models;

import com.google.gson.annotations.SerializedName;

import gt.com.cs.comollego.structures.CountryInfo;

import java.util.ArrayList;
import java.util.List;

public class CountryModel extends BaseModel
{
    @SerializedName("data")
    public List<CountryInfo> countryList = new ArrayList<>();
}

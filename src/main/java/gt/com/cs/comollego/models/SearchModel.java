/*
 * Response envelope whose data key holds one search record as a SearchInfo.
 */
package gt.com.cs.comollego.models;

import com.google.gson.annotations.SerializedName;

import gt.com.cs.comollego.structures.SearchInfo;

public class SearchModel extends BaseModel
{
    @SerializedName("data")
    public SearchInfo data = new SearchInfo();
}

/*
 * Response envelope whose data key carries a single integer result, held in the nested DataInfo.
 */
package gt.com.cs.comollego.models;

import com.google.gson.annotations.SerializedName;

public class FavoriteModel extends BaseModel
{
    @SerializedName("data")
    public DataInfo data = new DataInfo();

    public class DataInfo
    {
        @SerializedName("result")
        public int nResult = 0;
    }
}

/*
 * Response envelope whose data key holds an array of favorite entries, starting as an empty list.
 */
package gt.com.cs.comollego.models;

import com.google.gson.annotations.SerializedName;

import gt.com.cs.comollego.structures.FavoriteInfo;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListModel extends BaseModel
{
    @SerializedName("data")
    public List<FavoriteInfo> list = new ArrayList<>();
}

/*
 * Response envelope whose data object splits points into two arrays, keyed Gratis and Pagados,
 * which are read into freeList and paidList; both lists start empty.
 */
package gt.com.cs.comollego.models;

import com.google.gson.annotations.SerializedName;

import gt.com.cs.comollego.structures.PointInfo;

import java.util.ArrayList;
import java.util.List;

public class PointModel extends BaseModel
{
    @SerializedName("data")
    public DataInfo data = new DataInfo();

    public class DataInfo
    {
        @SerializedName("Gratis")
        public List<PointInfo> freeList = new ArrayList<>();
        @SerializedName("Pagados")
        public List<PointInfo> paidList = new ArrayList<>();
    }
}

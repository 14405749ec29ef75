/*
 * Response envelope whose data key carries an expiration string and a slug, both held in the
 * nested DataInfo class.
 */
package gt.com.cs.comollego.models;

import com.google.gson.annotations.SerializedName;

public class CreatePointModel extends BaseModel
{
    @SerializedName("data")
    public DataInfo data = new DataInfo();

    public class DataInfo
    {
        @SerializedName("vencimiento")
        public String strExpiration = "";
        @SerializedName("slug")
        public String strSlug = "";
    }
}

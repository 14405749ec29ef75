/*
 * Response envelope whose data key holds one SocialInfo record, starting as an empty instance.
 */
package gt.com.cs.comollego.models;

import com.google.gson.annotations.SerializedName;

import gt.com.cs.comollego.structures.SocialInfo;

public class SocialModel extends BaseModel
{
    @SerializedName("data")
    public SocialInfo info = new SocialInfo();
}

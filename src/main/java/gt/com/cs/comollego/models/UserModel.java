/*
 * Response envelope whose data key holds one user record, starting as an empty UserInfo.
 */
package gt.com.cs.comollego.models;

import com.google.gson.annotations.SerializedName;

import gt.com.cs.comollego.structures.UserInfo;

public class UserModel extends BaseModel
{
    @SerializedName("data")
    public UserInfo userInfo = new UserInfo();
}

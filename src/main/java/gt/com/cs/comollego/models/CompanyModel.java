/*
 * Response envelope whose data key holds one company record, starting as an empty CompanyInfo.
 */
package gt.com.cs.comollego.models;

import com.google.gson.annotations.SerializedName;

import gt.com.cs.comollego.structures.CompanyInfo;

public class CompanyModel extends BaseModel
{
    @SerializedName("data")
    public CompanyInfo companyInfo = new CompanyInfo();
}

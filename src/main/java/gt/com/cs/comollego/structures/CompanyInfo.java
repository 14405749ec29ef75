/*
 * Company response payload that joins a favorite count, the business profile and a list of named
 * sections, each section holding its offices.
 */
package gt.com.cs.comollego.structures;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CompanyInfo
{
    @SerializedName("favorito")
    public int nFavorites = 0;
    @SerializedName("empresa")
    public BusinessInfo businessInfo = new BusinessInfo();
    @SerializedName("secciones")
    public List<SectionInfo> sectionList = new ArrayList<>();
}

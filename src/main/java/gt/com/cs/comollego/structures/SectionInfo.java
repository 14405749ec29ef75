/*
 * Serializable section record that pairs a section name with the offices it contains, defaulting
 * to an empty list.
 */
package gt.com.cs.comollego.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SectionInfo implements Serializable
{
    @SerializedName("seccion")
    public String strSection = "";
    @SerializedName("sucursales")
    public List<OfficeInfo> officeList = new ArrayList<>();
}

/*
 * Serializable, Gson-mapped branch office with name, address, phone, schedule, a custom field with
 * its title, and coordinates.
 */
package gt.com.cs.comollego.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OfficeInfo implements Serializable
{
    @SerializedName("sucursalid")
    public int nID = 0;
    @SerializedName("nombre")
    public String strName = "";
    @SerializedName("direccion")
    public String strAddress = "";
    @SerializedName("telefono")
    public String strTelephone = "";
    @SerializedName("horario")
    public String strSchedule = "";
    @SerializedName("custom")
    public String strCustom = "";
    @SerializedName("titulocustom")
    public String strCustomTitle = "";
    /**
     * Both coordinates start at -10000.0 and keep that value when the JSON lacks them.
     */
    @SerializedName("latitud")
    public double nLat = -10000.0;
    @SerializedName("longitud")
    public double nLng = -10000.0;
}

/*
 * Plain holder for a purchasable item's index, price, SKU, name, description and duration, with no
 * JSON mapping.
 */
package gt.com.cs.comollego.structures;

public class InAppItemInfo
{
    public int nIdx = 0;
    public String strPrice = "";
    public String strSku = "";
    public String strName = "";
    public String strDescription = "";
    public int nDuration = 0;
}

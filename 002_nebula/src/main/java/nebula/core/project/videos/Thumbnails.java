/*
 * Gson model holding five string entries of a thumbnails object, each bound to its JSON key by
 * SerializedName, with plain getters and setters.
 */
package nebula.core.project.videos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Thumbnails {

    /**
     * Expose only changes anything when the Gson instance is built to skip fields without it.
     */
    @SerializedName("standard")
    @Expose
    private String standard;
    /**
     * The JSON key default is a Java keyword, so the field is named _default while getDefault and
     * setDefault keep the usual accessor names.
     */
    @SerializedName("default")
    @Expose
    private String _default;
    @SerializedName("high")
    @Expose
    private String high;
    @SerializedName("maxres")
    @Expose
    private String maxres;
    @SerializedName("medium")
    @Expose
    private String medium;

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getDefault() {
        return _default;
    }

    public void setDefault(String _default) {
        this._default = _default;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getMaxres() {
        return maxres;
    }

    public void setMaxres(String maxres) {
        this.maxres = maxres;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

}

/*
 * A profile that Jackson can fill from a response, ignoring unknown fields, and that ActiveAndroid
 * stores in DBProfile. Its controls are held in an array that is not a column.
 * reInitalizeConnectionsAndSaveToDB links each control to profileId and each option to its
 * control's row ID, then saves everything. getControlsfromDb, deleteProfileAndItsControls and
 * refreshControlsFromDB find the stored controls again by profileId. profileId must therefore be
 * set before saving or querying so these links match.
 */
package com.galnedex.prinerex.communication.objects.responses;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.galnedex.prinerex.communication.objects.Control;
import com.galnedex.prinerex.models.Option;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 Class to store all informations belong to a profile.
 */
@Table(name = "DBProfile")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile extends BaseResponse implements Serializable {

    /**
     * Fixed so that serialized profiles stay compatible with this class under Java serialization.
     */
    private static final long serialVersionUID = -100271715019241137L;

    @Column
    private String name;
    @Column
    private String detail;
    @Column
    private String orientation;
    @Column
    private String device;
    @Column
    private String icon;
    @Column
    private String preview;
    @Column
    private String info_image;
    @Column
    private String setId;
    @Column
    private float version;

    /**
     * Not a column, so it is not stored with the profile row. After loading from the database it
     * stays empty until refreshControlsFromDB fills it.
     */
    private Control[] controls;

    @Column
    private String bundle;

    /**
     * The app's own profile number, separate from the row ID that ActiveAndroid's getId returns.
     * Controls are linked to the profile by this value.
     */
    @Column
    private int profileId;

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getInfo_image() {
        return info_image;
    }

    public void setInfo_image(String info_image) {
        this.info_image = info_image;
    }

    public float getVersion() {
        return version;
    }

    public void setVersion(float version) {
        this.version = version;
    }

    public Control[] getControls() {
        return controls;
    }

    public void setControls(Control[] controls) {
        this.controls = controls;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    // Links every control and its options to this profile, then saves them all
    public void reInitalizeConnectionsAndSaveToDB() {
        logger.showLog("Reinit Connection between profile and its Controls..");
        // The controls array must be set, for example by Jackson or refreshControlsFromDB; a null
        // array throws here.
        for (Control c : controls) {
            logger.showLog("Set Profile: " + this.getBundle() + " to Control's (" + c.getBundle() + "---"+ c.getName() + ")profile");
            c.setConnectedProfileID(this.getProfileId());
            // The control is saved before its options, so that c.getId() below returns the row ID
            // that save assigned.
            c.save();
            for (Option o : c.getOptions()) {
                logger.showLog("Option: " + o.getName() + " set to this control.");
                o.setControlID(c.getId());
                o.save();
            }
        }
        // The profile row is saved last, after every control and option.
        save();
        logger.showLog(getName() + " profile Saved");
    }

    public List<Control> getControlsfromDb() {
        // Selects the Control rows whose profileId column equals this profile's profileId.
        return new Select().from(Control.class).where("profileId = ?", getProfileId()).execute();
    }

    public void deleteProfileAndItsControls() {
        // Deletes each stored control row, then this profile's own row.
        for (Control c : getControlsfromDb()) {
            c.delete();
        }
        this.delete();
    }

    public void refreshControlsFromDB() {
        List<Control> storedControls = getControlsfromDb();
        // The array is sized from the stored count before the early-return check.
        Control[] array = new Control[storedControls.size()];
        if (getControls() != null) {
            // Only the counts are compared. With 3 controls in memory and 3 stored, the array is
            // kept even if its contents differ. With 2 stored, it is replaced by those 2.
            if (getControls().length == storedControls.size()) {
                return;
            }
        }
        int i = 0;
        // Copies the query results in order into the array that replaces the controls.
        for (Control control : storedControls) {
            array[i++] = control;
        }
        setControls(array);
    }
}

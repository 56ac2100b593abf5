/*
 * ActiveAndroid record, stored in the DBDownloadedImage table, that pairs a downloaded image's URL
 * with its checksum. Both values are set once through the constructor and read through getters.
 */
package com.galnedex.prinerex.communication.objects;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Class that represents downloaded image
 */
@Table(name = "DBDownloadedImage")
public class DownloadedImage extends Model{

    @Column
    String imageUrl;

    @Column
    String checkSum;

    /**
     * ActiveAndroid needs a no-argument constructor to build objects when loading rows.
     */
    public DownloadedImage() {
    }

    public DownloadedImage(String imageUrl, String checkSum) {
        this.imageUrl = imageUrl;
        this.checkSum = checkSum;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCheckSum() {
        return checkSum;
    }
}

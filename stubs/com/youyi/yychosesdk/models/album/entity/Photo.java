// Stands in for the youyi chooser SDK's picked file entry.
package com.youyi.yychosesdk.models.album.entity;

public class Photo {
    public String path;
}

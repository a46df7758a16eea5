/*
 * Holds one storage volume's mount point, removable flag and label as a mutable value with
 * getters, setters and a bracketed text form.
 */
package com.baidu.location.storage;

public class SDCardInfo {
    private String mountPoint;
    private boolean removable;

    private String label;

    /**
     * Stores the three values as given with no checks, so a null mount point or label is kept.
     */
    public SDCardInfo(String mountPoint, boolean removable, String label) {
        this.mountPoint = mountPoint;
        this.removable = removable;
        this.label = label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public boolean isRemovable() {
        return this.removable;
    }

    public String getMountPoint() {
        return this.mountPoint;
    }

    public String getLabel() {
        return this.label;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    @Override
    public String toString() {
        // Lists label before mountPoint, the reverse of constructor order; string concatenation
        // shows a null field as null.
        return "SDCardInfo [label=" + this.label + ", mountPoint=" + this.mountPoint + ", isRemoveable=" + this.removable + "]";
    }
}

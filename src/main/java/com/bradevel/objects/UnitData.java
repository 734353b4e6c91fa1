/*
 * Pairs a description with its owning game object, the form attached as a Box2D body's user data,
 * plus a deleted flag that callers set and read.
 */
package com.bradevel.objects;

public class UnitData {
    private String mUnitDescr;
    private Object mObject;
    private boolean mDeleted = false;

    public UnitData(String unitDescr, Object object) {
        this.mUnitDescr = unitDescr;
        this.mObject = object;
    }

    public String getDescription() {
        return mUnitDescr;
    }

    public Object getObject() {
        return mObject;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public boolean isDeleted() {
        return mDeleted;
    }
}

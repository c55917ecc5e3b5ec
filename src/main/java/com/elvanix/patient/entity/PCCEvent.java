/*
 * Bundles a selected province, city and county region; the two shorter constructors leave the
 * lower levels null.
 */
package com.elvanix.patient.entity;

public class PCCEvent {
    public Region province;
    public Region city;
    public Region county;


    /**
     * The third argument is stored as county.
     */
    public PCCEvent(Region province, Region city, Region leaf) {
        this.province = province;
        this.city = city;
        this.county = leaf;
    }
    public PCCEvent(Region province, Region city) {
        this.province = province;
        this.city = city;
    }
    public PCCEvent(Region province) {
        this.province = province;
    }
}

/*
 * Maps one row of the t_region table for ORMLite, with a column-name constant for each field.
 * RegionDao builds most of its queries from these constants and some from matching literal names,
 * so a column rename must update both. No constructor is declared, so the implicit no-arg
 * constructor that ORMLite needs to build rows is available.
 */
package com.elvanix.patient.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_region")
public class Region {

    public final static String REGION_GRADE_ID = "regionGradeId";
    public final static String REGION_CODE = "regionCode";
    public final static String REGION_NAME = "regionName";


    public final static String REGION_PARENT_ID = "regionParentID";
    public final static String SHORT_NAME = "shortName";
    public final static String LEVEL_TYPE = "levelType";
    public final static String CITY_CODE = "cityCode";
    public final static String ZIP_CODE = "zipCode";
    public final static String MERGERNAME = "mergerName";
    public final static String LNG = "lng";
    public final static String LAT = "lat";

    public final static String PINYIN = "pinyin";
    public final static String IS_ACTIVIED = "isActived";

    @DatabaseField(columnName = REGION_CODE)
     private String regionCode;

    @DatabaseField(columnName = REGION_NAME)
    private String regionName;

    /**
     * Holds the region code of the parent region; RegionDao looks up a parent by matching this
     * value against regionCode.
     */
    @DatabaseField(columnName = REGION_PARENT_ID)
    private String regionParentId;

    @DatabaseField(columnName = SHORT_NAME)
    private String shortName;

    /**
     * Stored as an int, yet RegionDao compares it with string values such as "2" in its queries.
     */
    @DatabaseField(columnName = LEVEL_TYPE)
    private int levelType;

    @DatabaseField(columnName = CITY_CODE)
    private String cityCode;

    @DatabaseField (columnName = ZIP_CODE)
    private String zipCode;

    @DatabaseField(columnName = MERGERNAME)
    private String mergerName;

    @DatabaseField(columnName = LNG)
    private double lng;

    @DatabaseField(columnName = LAT)
    private double lat;

    /**
     * One of the two columns that the DAO's text search matches against.
     */
    @DatabaseField(columnName = PINYIN)
    private String pinyin;

    /**
     * RegionDao treats a region as active only when this string is "1".
     */
    @DatabaseField(columnName = IS_ACTIVIED)
    private String isActived;

    @DatabaseField(columnName = REGION_GRADE_ID)
    private int regionGradeId;



    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String  getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }


    /**
     * The accessor names end in ID while the field is regionParentId; the column name is
     * regionParentID.
     */
    public String  getRegionParentID() {
        return regionParentId;
    }

    public void setRegionParentID(String regionParentId) {
        this.regionParentId = regionParentId;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public int getLevelType() {
        return levelType;
    }

    public void setLevelType(int levelType) {
        this.levelType = levelType;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getMergerName() {
        return mergerName;
    }

    public void setMergerName(String mergerName) {
        this.mergerName = mergerName;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getIsActived() {
        return isActived;
    }

    public void setIsActived(String isActived) {
        this.isActived = isActived;
    }

    public int getRegionGradeId() {
        return regionGradeId;
    }

    public void setRegionGradeId(int regionGradeId) {
        this.regionGradeId = regionGradeId;
    }





}

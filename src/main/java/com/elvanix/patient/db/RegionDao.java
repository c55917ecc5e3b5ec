/*
 * Reads and writes the region table through an ORMLite DAO taken from the shared database helper.
 * Lookups walk the region hierarchy upward by treating a row's parent ID as its parent's region
 * code, and only rows whose isActived column is "1" count as parents. Query failures are printed
 * and swallowed, so callers get an empty string, an empty list or null instead of an exception.
 */
package com.elvanix.patient.db;

import android.content.Context;
import android.text.TextUtils;

import com.elvanix.patient.entity.Region;
import com.j256.ormlite.dao.Dao;
import com.lidroid.xutils.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区表的数据访问类
 */
public class RegionDao {
    private DatabaseHelper helper;
    private Dao<Region, Integer> regionDao;


    /**
     * If fetching the DAO throws, the error is only printed and regionDao stays null.
     */
    public RegionDao(Context context) {
        try {
            helper = DatabaseHelper.getHelper(context);
            regionDao = helper.getRegionDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

   public void add(Region region){
       try {
           regionDao.create(region);
       } catch (SQLException e) {
           e.printStackTrace();
       }
   }

    /**
     * find by regionCode
     * @param regionCode
     * @return
     */
    public String findPccByRegionCode(String regionCode) {
        // The county row is matched by code whatever its active flag, and then its parent city and
        // the city's parent province are each fetched as active rows. Names are joined with no
        // separator, so province P, city C and county K give "PCK". An empty or null code, or no
        // county match, leaves the result as "".
        String province = "";
        try {
            if (!TextUtils.isEmpty(regionCode)){
                List<Region> rs = regionDao.queryBuilder().where().eq(Region.REGION_CODE, regionCode).query();
                if (rs.size()>0){
                    Region county = rs.get(0);
                    String cityRegionId = rs.get(0).getRegionParentID();
                    Region city = getListByRegionCodeAndisActived(cityRegionId).get(0);
                    String provinceregionId =  city.getRegionParentID();
                    Region province1 = getListByRegionCodeAndisActived(provinceregionId).get(0);
                    province = province1.getRegionName()+city.getRegionName()+county.getRegionName();
                    LogUtils.d(province);
                }else {
                    LogUtils.d("没有找到 county");
                }
            }else {
                LogUtils.d("regionCodew为空");
            }
        } catch (SQLException | IndexOutOfBoundsException e) { // a missing or inactive parent gives ""
            e.printStackTrace();
        }

        return province;
    }

    /**
     * find by regionCode
     * @param regionCode
     * @return
     */
    public String findCityByCountyRegionCode(String regionCode) {
        // Same first step as findPccByRegionCode, but it stops one level up and returns only the
        // active parent city's name.
        String cityName = "";
        try {
            if (!TextUtils.isEmpty(regionCode)){
                List<Region> rs = regionDao.queryBuilder().where().eq(Region.REGION_CODE, regionCode).query();
                if (rs.size()>0){
                    String cityRegionId = rs.get(0).getRegionParentID();
                    Region city = getListByRegionCodeAndisActived(cityRegionId).get(0);
                    cityName = city.getRegionName();


                }else {
                    LogUtils.d("没有找到 city");
                }
            }else {
                LogUtils.d("regionCodew为空");
            }
        } catch (SQLException | IndexOutOfBoundsException e) { // a missing or inactive parent city gives ""
            e.printStackTrace();
        }

        return cityName;
    }
    /**
     * Returns null if the query throws, unlike the two lookups below, which fall back to their
     * initial empty list.
     */
    public List<Region> getListByLevelTypeAndisActived(String levelType){
        List<Region> rs =null;
        try {
            rs =  regionDao.queryBuilder().where().eq("levelType", levelType).and().eq("isActived","1").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return  rs;
    }
    public List<Region> getListByRegionCodeAndisActived(String regionCode){
        List<Region> rs = new ArrayList<Region>();
        try {
         rs =   regionDao.queryBuilder().where().eq(Region.REGION_CODE,regionCode).and().eq(Region.IS_ACTIVIED,"1").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  rs;
    }

    public List<Region> getListByParentIdAndisActived(String parentId) {
        List<Region> rs = new ArrayList<Region>();
        try {
            rs = regionDao.queryBuilder().where().eq(Region.REGION_PARENT_ID, parentId).and().eq(Region.IS_ACTIVIED, "1").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rs;
    }

    public List<Region> search(String key){
        List<Region> rs=null;
        try {
            String sql= "SELECT * from t_region where Name like '%"+key+"%' or pinyin like '%"+key+"%'";

            // Each term is wrapped in % so the key matches anywhere in the name or pinyin. A % or
            // _ inside the key also acts as a wildcard, and a null key becomes the literal text
            // "null". The clauses are combined in the order the and() and or() calls are chained,
            // and null is returned if the query throws.
            rs = regionDao.queryBuilder().where().like("regionName", "%"+key+"%").and().eq("levelType", "2").and().eq("isActived", "1").or().like("pinyin", "%"+key+"%").and().eq("levelType", "2").and().eq("isActived", "1").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rs;
    }
}

/*
 * Keeps one process-wide instance and a few shared values. onCreate stores this object in a static
 * field, so getInstance returns null until the platform has created the application. Screens read
 * and replace the category lists and maps, the image prefix, the role flag and a coupon position
 * through plain getters and setters. Those getters hand out the stored objects themselves, so a
 * change made through a returned list or map is seen by every other reader. A static
 * name-to-screen map lets one screen register itself and another finish it later by that name.
 */
package com.mivarex;

import android.app.Activity;
import android.content.Context;

import com.ixrerix.YuErApplication;
import com.mivarex.entity.ArtTypeEntity;
import com.mivarex.entity.BaseArtTypeEntity;
import com.mivarex.entity.KaoChangEntity;
import com.mivarex.entity.UniversityEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: sets up what YuErApplication sets up (context, image loader, speech) and holds
 * the data that the home feed shares with the other screens.
 */
public class PingYiGuoApplication extends YuErApplication {

    private static PingYiGuoApplication instance;
    /** Screens registered by name so that a later screen can finish them. */
    private static Map<String, Activity> destoryMap = new HashMap<String, Activity>();

    private String preUri;
    private int isTeacher;
    private int couponPosition;
    private List<BaseArtTypeEntity> baseArtTypeList = new ArrayList<BaseArtTypeEntity>();
    private Map<String, List<ArtTypeEntity>> artTypeMap = new HashMap<String, List<ArtTypeEntity>>();
    private Map<String, List<KaoChangEntity>> kaoChangMap = new HashMap<String, List<KaoChangEntity>>();
    private Map<String, List<UniversityEntity>> universityMap = new HashMap<String, List<UniversityEntity>>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so anything YuErApplication does during its own setup still
        // finds getInstance returning null.
        instance = this;
    }

    public static PingYiGuoApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return YuErApplication.getContext();
    }

    /**
     * A second registration under the same name replaces the first screen in the map without
     * finishing it.
     */
    public static void addDestoryActivity(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }

    public static void destoryActivity(String activityName) {
        // The entry is removed before the screen is finished, so a repeated call with the same
        // name finds nothing and does nothing, and an unknown name is ignored too.
        Activity activity = destoryMap.remove(activityName);
        if (activity != null) {
            activity.finish();
        }
    }

    /** Forgets the logged-in user's role. */
    public void logout() {
        // Only the role flag is reset; the image prefix, coupon position and category data stay as
        // they were.
        isTeacher = 0;
    }

    public String getPreUri() {
        return preUri;
    }

    public void setPreUri(String preUri) {
        this.preUri = preUri;
    }

    public int getIsTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(int isTeacher) {
        this.isTeacher = isTeacher;
    }

    public int getCouponPosition() {
        return couponPosition;
    }

    public void setCouponPosition(int couponPosition) {
        this.couponPosition = couponPosition;
    }

    public List<BaseArtTypeEntity> getBaseArtTypeList() {
        return baseArtTypeList;
    }

    public void setBaseArtTypeList(List<BaseArtTypeEntity> baseArtTypeList) {
        this.baseArtTypeList = baseArtTypeList;
    }

    public Map<String, List<ArtTypeEntity>> getArtTypeMap() {
        return artTypeMap;
    }

    public void setArtTypeMap(Map<String, List<ArtTypeEntity>> artTypeMap) {
        this.artTypeMap = artTypeMap;
    }

    public Map<String, List<KaoChangEntity>> getKaoChangMap() {
        return kaoChangMap;
    }

    public void setKaochangMap(Map<String, List<KaoChangEntity>> kaoChangMap) {
        this.kaoChangMap = kaoChangMap;
    }

    public void setUniversityMap(Map<String, List<UniversityEntity>> universityMap) {
        this.universityMap = universityMap;
    }
}

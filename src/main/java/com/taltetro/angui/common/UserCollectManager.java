/*
 * Keeps the user's collects in an in-memory list backed by UserCollectDao, plus a sync switch
 * stored in SharedPreferences under "user_collects_sync". loadCollects must run before any add,
 * because the list is null until then.
 */
package com.taltetro.angui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltetro.angui.dao.UserCollectDao;
import com.taltetro.angui.localdal.general.MySqlHelper;
import com.taltetro.angui.model.net.UserCollect;

import java.util.List;

public class UserCollectManager {
    // 网络收藏管理
    private List<UserCollect> collects;
    private SharedPreferences prefs;
    private UserCollectDao collectDal;
    private Boolean syncEnabled;


    public UserCollectManager(Context context,SharedPreferences prefs, MySqlHelper helper) {
        collectDal = new UserCollectDao(context, helper);
        this.prefs = prefs;
        this.syncEnabled = prefs.getBoolean("user_collects_sync", false);
    }

    public void addCollect(UserCollect d) {
        this.collects.add(d);
        this.collectDal.save(d);
    }


    /**
     * The whole batch is added to the in-memory list first. A save that throws is printed and
     * skipped, so the list can hold entries that were never stored.
     */
    public void addAllCollects(List<UserCollect> ds) {
        this.collects.addAll(ds);
        for(UserCollect c : ds){
            try {
                this.collectDal.save(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public Boolean isSyncEnabled(){
        return this.syncEnabled;
    }


    public List<UserCollect> getCollects() {
        return collects;
    }

    public void loadCollects() {
       this.collects = collectDal.listAll();
    }

    public void setSyncEnabled(Boolean enbabled) {
        this.syncEnabled = enbabled;
        prefs.edit().putBoolean("user_collects_sync", enbabled).apply();
    }

    /**
     * Calls update on the dao and leaves the in-memory list unchanged.
     */
    public void removeCollect(UserCollect collect){
        this.collectDal.update(collect);
    }
}

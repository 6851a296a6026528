/*
 * Constructing this object logs the user in again with stored credentials on a background thread.
 * It fills the static UserStatic fields and persists user and vehicle info. The stored JSON from
 * User.getUser supplies phone and pwd for DataService.login. On status 0 the result is saved
 * through UserInfo, and phone, name, sex and id are copied into UserStatic. The vehicle is then
 * fetched by phone: on status 0 it is saved through LvbbInfo and lvbbId, id and plateNumber are
 * copied. The constructor returns at once, and callers get no signal when the fields are ready.
 */
package com.selnefen.lvbb.commons;

import android.content.Context;

import com.selnefen.lvbb.bll.LvbbInfo;
import com.selnefen.lvbb.bll.User;
import com.selnefen.lvbb.bll.UserInfo;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.DataService;

import org.json.JSONException;
import org.json.JSONObject;

public class InitConfig {
   private Context mContext;
   private final String mTag = "InitConfig";

    public InitConfig(Context context) {
        mContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                User mUser = new User(mContext);
                String userStr = mUser.getUser();
                // A null or empty stored user skips all work and leaves UserStatic as it was.
                if (userStr != null) {
                    try {
                        if (!userStr.equals("")) {
                            JSONObject obj = new JSONObject(userStr);
                            String phone = obj.getString("phone");
                            String pwd = obj.getString("pwd");
                            String loginData = DataService.login("https://api.example:70/lvbb-api/user/login?", phone, pwd);
                            if (loginData!=null && !loginData.equals("null")) {
                                try {
                                    JSONObject objData = new JSONObject(loginData);
                                    if (objData.getInt("status") == 0) {
                                        UserInfo mUserInfo = new UserInfo(mContext);
                                        mUserInfo.saveUserInfo(objData.getString("result"));
                                        UserStatic.phone = objData.getJSONObject("result").getString("phone");
                                        UserStatic.username = objData.getJSONObject("result").getString("name");
                                        // sex is optional: when it is absent or JSON null, the
                                        // earlier UserStatic.sex value stays.
                                        if(!objData.getJSONObject("result").isNull("sex")){
                                            UserStatic.sex = objData.getJSONObject("result").getInt("sex");
                                        }
                                        UserStatic.userid = objData.getJSONObject("result").getString("id");
                                        String data = DataService.vehicle("http://api.example:70/lvbb-api/vehicle?", UserStatic.phone);
                                        // Any parse or lookup failure from here on ends the thread
                                        // with the user fields already set and the vehicle fields
                                        // unchanged.
                                        JSONObject objLvbbData = new JSONObject(data);
                                        if (objLvbbData.getInt("status") == 0) {
                                            if(!objLvbbData.getString("result").equals("")) {
                                                LvbbInfo lvbbInfo = new LvbbInfo(mContext);
                                                lvbbInfo.saveLvbbInfo(objLvbbData.getString("result"));
                                            }
                                            // result is read as an object even when it was an
                                            // empty string. In that case getJSONObject throws
                                            // JSONException and the vehicle fields stay unset.
                                            JSONObject objResult = objLvbbData.getJSONObject("result");
                                            UserStatic.LVBB_ID = objResult.getString("lvbbId");

                                            UserStatic.DEVICE_ID = objResult.getString("id");
                                            UserStatic.CAR_ID = objResult.getString("plateNumber");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

}

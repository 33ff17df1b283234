/*
 * Translates a RoleInfo into either a GPSDKPlayerInfo or a JSONObject: it first maps the role
 * event type, then copies the server, role and party fields. The two methods switch on the same
 * four type constants and send every other type to a single fallback (101 or "roleUplevel"), so a
 * new type must be added to both switches. Null input yields an empty object in both methods.
 */
package com.lanmera.sdk;

import com.veltevio.sdk.access.GPSDKPlayerInfo;
import com.lanmera.xsdk.RoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 角色相关的转换类
 */
public class RoleInfoConverter {

    /**
     * 将MA角色信息转换为GPSDKPlayerInfo
     * @param roleInfo MA内的角色信息
     * @return 鹦鹉螺SDK内的角色信息
     */
    public static GPSDKPlayerInfo convert(RoleInfo roleInfo) {
        GPSDKPlayerInfo info = new GPSDKPlayerInfo();

        if (roleInfo != null) {
            // MA角色信息类型与鹦鹉螺SDK类型编号不同，需映射
            switch(roleInfo.type) {
                case RoleInfo.TYPE_ROLE_CREATE:
                    info.mType = 102;
                    break;
                case RoleInfo.TYPE_ENTER_GAME:
                    info.mType = 100;
                    break;
                case RoleInfo.TYPE_CHANGE_NAME:
                    info.mType = 104;
                    break;
                case RoleInfo.TYPE_EXIT_GAME:
                    info.mType = 103;
                    break;
                // Any type not listed above, including an unknown value, falls back to 101.
                default:
                    info.mType = 101;
                    break;
            }

            info.mGameLevel = roleInfo.roleLevel;
            info.mPlayerId = roleInfo.roleId;
            info.mPlayerNickName = roleInfo.roleName;
            info.mServerId = roleInfo.serverId;
            info.mServerName = roleInfo.serverName;
            info.mPartyName = roleInfo.rolePartyName;
            info.mGameVipLevel = roleInfo.roleVip;
            // For a fight value of 5000 this yields {"fighting_power":"5000"}, with the value
            // quoted as a JSON string.
            info.mExt = "{\"fighting_power\":\"" + roleInfo.roleFightValue + "\"}"; //ext仅用于提供额外的战斗力信息
            try {
                // parseFloat throws NullPointerException for a null balance and
                // NumberFormatException for text such as "abc". Both are swallowed, mBalance stays
                // as the new object had it, and the conversion still returns.
                info.mBalance = Float.parseFloat(roleInfo.roleBalance);
            } catch (NumberFormatException | NullPointerException e) {
                // 余额无法解析时忽略
            }
        }

        return info;
    }

    /**
     * 将MA角色信息转换为Json数据
     * @param roleInfo MA内角色信息
     * @return Json数据
     */
    public static JSONObject convertToFFJson(RoleInfo roleInfo) {
        JSONObject json = new JSONObject();

        if (roleInfo != null) {
            // Starts with the fallback value because the switch below has no default, so any type
            // outside its four cases is reported as "roleUplevel".
            String type = "roleUplevel";

            switch(roleInfo.type) {
                case RoleInfo.TYPE_ROLE_CREATE:
                    type = "roleCreate";
                    break;
                case RoleInfo.TYPE_ENTER_GAME:
                    type = "enterGame";
                    break;
                case RoleInfo.TYPE_CHANGE_NAME:
                    type = "changeName";
                    break;
                case RoleInfo.TYPE_EXIT_GAME:
                    type = "exitGame";
                    break;
            }

            try {
                json.put("info_type", type);
                json.put("server_id", roleInfo.serverId);
                json.put("server_name", roleInfo.serverName);
                json.put("role_id", roleInfo.roleId);
                json.put("role_name", roleInfo.roleName);
                json.put("role_level", roleInfo.roleLevel);
                json.put("role_gender", roleInfo.roleGender);
                json.put("role_vip", roleInfo.roleVip);
                // The balance goes out as the raw string, unlike convert, which parses it to a
                // float.
                json.put("role_balance", roleInfo.roleBalance);
                json.put("role_fightvalue", roleInfo.roleFightValue);
                json.put("role_profession", roleInfo.roleProfession);
                json.put("role_partyname", roleInfo.rolePartyName);
                json.put("role_oldname", roleInfo.roleOldName);
            } catch (JSONException e) {
                // A failed put leaves the fields written so far in the returned object.
                e.printStackTrace();
            }
        }

        return json;
    }
}

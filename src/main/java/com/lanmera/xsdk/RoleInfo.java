/*
 * Describes a player's role as reported to SdkInterface.setRoleInfo. The type field must be one of
 * the InfoType constants and tells which game event triggered the report. The constructor sets
 * every field to a non-null default, so unset fields go out as placeholder text rather than null.
 * toString exists for logging.
 */
package com.lanmera.xsdk;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 角色信息类
 */
public class RoleInfo {
    /**
     * 角色信息类型定义
     */
    @Retention(RetentionPolicy.RUNTIME)
    @IntDef({TYPE_ROLE_UP_LEVEL, TYPE_ROLE_CREATE, TYPE_ENTER_GAME, TYPE_CHANGE_NAME, TYPE_EXIT_GAME})
    public @interface InfoType {
    }

    /**
     * 角色升级
     */
    public static final int TYPE_ROLE_UP_LEVEL = 100;

    /**
     * 创建角色
     */
    public static final int TYPE_ROLE_CREATE = 102;

    /**
     * 进入游戏
     */
    public static final int TYPE_ENTER_GAME = 103;


    /**
     * 角色改名
     */
    public static final int TYPE_CHANGE_NAME = 104;

    /**
     * 退出游戏
     */
    public static final int TYPE_EXIT_GAME = 105;

    /**
     * 提交的角色信息的类型
     */
    public @InfoType
    int type;

    /**
     * 游戏角色等级
     */
    public String roleLevel;

    /**
     * 游戏角色id
     */
    public String roleId;

    /**
     * 游戏角色名称
     */
    public String roleName;

    /**
     * 区服id
     */
    public String serverId;

    /**
     * 区服名称
     */
    public String serverName;

    /**
     * 性别
     */
    public String roleGender;

    /**
     * vip等级
     */
    public String roleVip;

    /**
     * 角色货币余额
     */
    public String roleBalance;

    /**
     * 角色战斗力
     */
    public String roleFightValue;

    /**
     * 角色职业
     */
    public String roleProfession;

    /**
     * 角色公会名
     */
    public String rolePartyName;

    /**
     * 角色原名
     */
    public String roleOldName;

    /**
     * Some fields default to "0" and others to the placeholder "无", instead of "". Code that reads
     * these values cannot treat "" as meaning a field was never set.
     */
    public RoleInfo() {
        // The type defaults to level-up, so callers reporting create, enter, rename or exit must
        // set it explicitly.
        type = TYPE_ROLE_UP_LEVEL;
        roleLevel = "";
        roleId = "";
        roleName = "";
        serverId = "";
        serverName = "";
        roleGender = "无";
        roleVip = "0";
        roleBalance = "0";
        roleFightValue = "0";
        roleProfession = "无";
        rolePartyName = "无";
        roleOldName = "";
    }

    /**
     * A line break is placed before roleGender, so log output splits across two lines.
     */
    @Override
    public String toString() {
        return "RoleInfo{" +
                ", type='" + type + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", \nroleGender='" + roleGender + '\'' +
                ", roleVip='" + roleVip + '\'' +
                ", roleBalance='" + roleBalance + '\'' +
                ", roleFightValue='" + roleFightValue + '\'' +
                ", roleProfession='" + roleProfession + '\'' +
                ", rolePartyName='" + rolePartyName + '\'' +
                ", roleOldName='" + roleOldName + '\'' +
                '}';
    }
}

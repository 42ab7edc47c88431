/*
 * Serializable reply type for the admin lookup that declares no fields of its own, only a serial
 * version id.
 */
package com.fennenor.ss.data.net.contact;

import com.fennenor.ss.data.BaseData;

/**
 * 组织管理员信息 (FIND_ADMIN_INFO 的回复). The app only passes it on to AdminDetailActivity, which
 * reads none of its fields.
 */
public class AdminInfoData extends BaseData {

    private static final long serialVersionUID = 1L;
}

/*
 * Groups the views of one search row as public fields with no logic; callers fill and read them
 * directly.
 */
package com.fennenor.ss.component.activity.assist;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fennenor.ss.component.view.PushCountView;
import com.sytevio.utils.view.CommonImageView;

public class SharedSearchHolder
{
    public View rlAttach;
    
    public CommonImageView ivIcon, ivAttach;
    
    public TextView tvTitle, tvTime, tvContent, tvAttachCount, tvMsgCount;
    
    public PushCountView pushView;
    
    public GridView gvPicture;
}

/*
 * Checks whether one uid is blocked in the block store chosen by type. A hit shows the
 * black_list_alarm toast and returns true; a miss returns false and shows nothing.
 */
package com.mirilia.views.custom_views;

import android.content.Context;

import com.mirilia.activity.R;
import com.mirilia.provider.BlockContactDbService;
import com.mirilia.views.common.util.ToastUtils;

public class BlackListChecker {
    private int type;

    private int uid;

    private Context context;

    public BlackListChecker(int type,int uid,Context context){
        this.type = type;
        this.uid = uid;
        this.context = context;
    }

    public boolean isBlocked(){
        // The toast is a side effect of every positive check, so each call that finds a block
        // shows it again.
        if (BlockContactDbService.getInstance(type,context).isBlockedWithType(uid)){
            String black_list = context.getResources().getString(R.string.black_list_alarm);
            ToastUtils.showToast(context, black_list);
            return true;
        }
        return false;
    }
}

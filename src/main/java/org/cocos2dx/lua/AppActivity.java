package org.cocos2dx.lua;

import android.os.Bundle;

import com.lanveria.activity.BaseActivity;
import com.lanveria.entity.luaManager.LuaCommunication;

/**
 * The launcher activity: Lua's calls are handled by LuaCommunication and the splash is
 * AppStartDialog.
 */
public class AppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLuaCall = LuaCommunication.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initStartDialog(Bundle bundle) {
        mStartDialog = new AppStartDialog(this);
        super.initStartDialog(bundle);
    }
}

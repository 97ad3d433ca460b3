package com.qihoo.gamecenter.sdk.login.plugin.bindphone;

import android.view.View;

final class LoginLayer$3 implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view) {
    	if(layer.currentState == 4){
    		if(layer.accountService.isGuardianshipAvailable()){
    			layer.accountService.startGuardianship();   			
    			LoginLayer.handleGuardianClick(layer);
    		}
    	} else if(!layer.loginInputDialog.isDialogShowing()){
			   LoginLayer.handleGuardianClick(layer);  
		}
    }

    LoginLayer$3(LoginLayer loginlayer) {
        layer = loginlayer;
    }

    final LoginLayer layer;
}

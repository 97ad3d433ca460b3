package com.qihoo.gamecenter.sdk.social.plugin.modules.weibobind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostContractTest {

	@Test
	public void screenControlGetsLifecycleAndResultReachesRegisteredCallback() {
		final List<String> seen = new ArrayList<>();
		long id = CallbackRegistry.register(json -> seen.add("callback " + json));
		ActivityController<ContainerActivity> controller =
				Robolectric.buildActivity(ContainerActivity.class, new Intent().putExtra("callback_id", id));
		ContainerActivity activity = controller.get();
		activity.setActivityControl(new BaseActivityControl(activity) {
			@Override
			public void onCreateControl(Bundle state) {
				super.onCreateControl(state);
				seen.add("create");
			}

			@Override
			public void onResumeControl() {
				super.onResumeControl();
				seen.add("resume");
			}
		});
		controller.setup();

		new WeiBoBindViewJsHandler(activity).onBindFinish("true");

		assertEquals(List.of("create", "resume", "callback true"), seen);
		assertTrue(activity.isFinishing());
		assertTrue(CallbackRegistry.isValidCallback(id));
	}
}

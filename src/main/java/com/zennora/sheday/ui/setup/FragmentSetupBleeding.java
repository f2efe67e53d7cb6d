/*
 * Setup page where the user picks a bleeding length of 1 to 10 days on a seek bar and moves
 * forward or back through the setup flow. The bar position is saved through UserHelper on every
 * change, and again when either forward button is pressed, so the stored value matches what is
 * shown. A hint popup shows the day count. It is hidden once the views are built and is only shown
 * while the page is visible to the user, which setUserVisibleHint decides once the fragment is
 * resumed.
 */
package com.zennora.sheday.ui.setup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.ui.newrecord.UserHelper;

import io.techery.progresshint.ProgressHintDelegate;
import io.techery.progresshint.addition.widget.SeekBar;

public class FragmentSetupBleeding extends Fragment {
	private View rootView;
	private final int type = 1;
	/**
	 * Receives onNext and onPrevious calls; it may stay null, so every button handler checks it
	 * first.
	 */
	private OnSetupChangeListener listener;
	private SeekBar seekBar;

	private void setupViews() {
		seekBar = (SeekBar) rootView.findViewById(R.id.setup_bleeding_seekbar);

		// Progress 0 to 9 maps to 1 to 10 days by adding one.
		seekBar.setMax(9);
		// A stored length of 5 gives progress 4. This runs before the change listener is attached,
		// so restoring the stored value does not write it back.
		seekBar.setProgress(UserHelper.getBleedingCycle() - 1);
		seekBar.getHintDelegate().setHintAdapter(new ProgressHintDelegate.SeekBarHintAdapter() {
			@Override
			public String getHint(android.widget.SeekBar seekBar, int progress) {
				// The hint shows days, not raw progress: progress 4 is shown as 5 days.
				return getString(R.string.setup_bleeding_text_days, progress + 1);
			}
		});
		seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
				UserHelper.setBleedingCycle(progress + 1);
			}
		});

		rootView.findViewById(R.id.btn_Next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves again from the bar, so a value is stored even if the bar was never moved.
				UserHelper.setBleedingCycle(seekBar.getProgress() + 1);
				// 分析-点击按钮的总次数
				WkAnalyticsAgent.onEvent("setup_next_mens");
				SheDayApp.getInstance().trackEvent("setup_next_mens");
				if (listener != null) {
					listener.onNext();
				}
			}
		});

		rootView.findViewById(R.id.btn_Previous).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPrevious();
				}
			}
		});
		// Gives the same result as Next, apart from the analytics event name.
		rootView.findViewById(R.id.setup_next_not_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 分析-点击按钮的总次数
				WkAnalyticsAgent.onEvent("setup_notsure_mens");
				SheDayApp.getInstance().trackEvent("setup_notsure_mens");
				UserHelper.setBleedingCycle(seekBar.getProgress() + 1);
				if (listener != null) {
					listener.onNext();
				}
			}
		});
		// The popup starts hidden; setUserVisibleHint turns it on when the page becomes visible.
		seekBar.getHintDelegate().setPopupAlwaysShown(false);
		seekBar.getHintDelegate().hidePopup();
	}

	public void setListener(OnSetupChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
		rootView = layoutInflater.inflate(R.layout.layout_setup_bleeding, null);
		setupViews();
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only acts once resumed, because before onCreateView runs setupViews the seekBar field is
		// still null.
		if (isResumed()) {
			if (isVisibleToUser) {
				seekBar.getHintDelegate().setPopupAlwaysShown(true);
				seekBar.getHintDelegate().setPopupStyle(ProgressHintDelegate.POPUP_FOLLOW);
			} else {
				seekBar.getHintDelegate().setPopupAlwaysShown(false);
				seekBar.getHintDelegate().hidePopup();
			}
		}
	}
}

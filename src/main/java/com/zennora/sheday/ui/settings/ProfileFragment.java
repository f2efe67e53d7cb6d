/*
 * Shows and edits the user's profile: avatar and nickname, account, one of three status modes, and
 * cycle and period lengths. onCreate inflates the preference XML, looks up each row by key and
 * sends every click to onPreferenceClick, which dispatches on the key. refreshSummaries re-reads
 * the stored values from UserHelper and PrefHelper; it runs on each onResume and whenever a cycle
 * or period setup dialog is dismissed. A logged-in tap on the avatar row opens an image picker,
 * and onActivityResult writes the result to iconPath and records that path with
 * UserHelper.setHeardImg.
 */
package com.zennora.sheday.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;

import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.library.utils.BitmapUtils;
import com.zennora.library.utils.DLog;
import com.zennora.preference.RightArrowPreference;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.proxy.DataSyncProxy;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.settings.dialog.CycleSetupDialog;
import com.zennora.sheday.ui.settings.dialog.PeriodSetupDialog;
import com.zennora.sheday.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * 个人信息(设置/个人信息设置)
 */
public class ProfileFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener {

    /**
     * Fixed location inside the app's private files folder. Both result branches of
     * onActivityResult write here, so each new avatar replaces the last one. The value is built
     * when the fragment is constructed, so SheDayApp.getContext() must already be available then.
     */
    private String iconPath = SheDayApp.getContext().getFilesDir() + "/.sheday/icon.jpg";

    private RightArrowPreference avatarNamePref; // 头像与昵称

    private RightArrowPreference accountPref; // 账户

    private RightArrowPreference thirdLoginPref; // 第三方登陆

    private RightArrowPreference ovulationModePref;

    private RightArrowPreference pregnancyModePref;

    private RightArrowPreference lateLutealModePref;

    private Preference cycleDaysPref;

    private Preference periodDaysPref;

    /**
     * onActivityResult treats both request codes the same way. It branches only on whether the
     * returned Intent carries a Uri.
     */
    private final int requestCodePick = 0x1;

    private final int requestCodeCamera = 0x2;

    /**
     * Writes the bitmap as a full-quality JPEG at path, overwriting any existing file. Missing
     * parent folders are created first. Write failures are printed and returned as false.
     */
    public static boolean saveBitmap(Bitmap bm, String path) {
        // A result without a picture leaves the saved avatar as it is.
        if (bm == null) {
            return false;
        }
        File file = new File(path);
        // A missing file may also have missing folders, so mkdirs is only tried in that case. An
        // existing file is removed before it is rewritten.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        else {
            file.delete();
        }
        // The stream is closed on every path, also when compress throws.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path, false))) {
            // Quality 100 is the top of the JPEG scale. The boolean returned by compress is not
            // checked, so true here means only that nothing threw.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }

    /**
     * Every row handled in onPreferenceClick is registered here. This must run after onCreate has
     * assigned the fields, or a null field throws.
     */
    private void bindClickListeners() {
        avatarNamePref.setOnPreferenceClickListener(this);
        accountPref.setOnPreferenceClickListener(this);
        ovulationModePref.setOnPreferenceClickListener(this);
        pregnancyModePref.setOnPreferenceClickListener(this);
        lateLutealModePref.setOnPreferenceClickListener(this);
        cycleDaysPref.setOnPreferenceClickListener(this);
        periodDaysPref.setOnPreferenceClickListener(this);
        thirdLoginPref.setOnPreferenceClickListener(this);
    }

    /**
     * 更新末次/易孕期状态
     */
    private void updateStatus() {
        // Status 1 marks the ovulation row, 2 the pregnancy row and 4 the late luteal row, and the
        // other two icons are cleared. Any other value matches no case and leaves the icons as
        // they were. onPreferenceClick writes the same three numbers.
        int status = UserHelper.getStatus();

        DLog.logDebug("dev","updateStatus:"+status);

        switch (status) {
            case 1:
                pregnancyModePref.clearRightIcon();
                lateLutealModePref.clearRightIcon();
                ovulationModePref.setRightIcon(R.drawable.pref_icon_selected);
                break;
            case 2:
                pregnancyModePref.setRightIcon(R.drawable.pref_icon_selected);
                lateLutealModePref.clearRightIcon();
                ovulationModePref.clearRightIcon();
                break;
            case 4:
                pregnancyModePref.clearRightIcon();
                lateLutealModePref.setRightIcon(R.drawable.pref_icon_selected);
                ovulationModePref.clearRightIcon();
                break;
        }
    }

    private void openThirdLogin() {
        startActivity(new Intent(getContext(), ThirdLoginActivity.class));
    }

    /**
     * Called from onResume and from both dialogs' dismiss listeners. It compares the numbers on
     * screen with the stored ones to detect a change.
     */
    public void refreshSummaries() {
        avatarNamePref.setNameText(UserHelper.getNickName());
        accountPref.setSummary(PrefHelper.getAccountName());

        updateStatus();

        final int cycle = UserHelper.getCycle();
        final int period = UserHelper.getBleedingCycle();

        boolean updateLastPeriod = false;

        // Before the first refresh the summaries may be null, and the comparison is then skipped.
        // Later they hold numbers written below, so they parse as integers. Example: the screen
        // shows 28 and 5, the cycle dialog saves 30, and on dismiss 30 != 28 sets
        // updateLastPeriod.
        if (null != cycleDaysPref.getSummary() && null != periodDaysPref.getSummary()) {
            final int summaryCycle = Integer.valueOf(cycleDaysPref.getSummary().toString());
            final int summaryPeriod = Integer.valueOf(periodDaysPref.getSummary().toString());

            if (summaryPeriod != period || cycle != summaryCycle) {
                updateLastPeriod = true;
            }
        }

        // The new values are written only after the comparison, so the next refresh compares
        // against what is now shown.
        cycleDaysPref.setSummary(cycle + "");
        periodDaysPref.setSummary(period + "");

        if (updateLastPeriod) {
            // A dialog's OK button already calls syncDate before dismissing. A saved change
            // therefore reaches syncDate twice: once from the dialog, once here.
            DataSyncProxy.syncDate(new Date(), true, false);
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Removes the separators between preference rows.
        getListView().setDivider(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.logDebug("dev","onActivityResult:"+requestCode);
        // resultCode is not examined. Only the presence of data and of its Uri decide what
        // happens.
        if (requestCode == requestCodePick
                || requestCode == requestCodeCamera) {

            if (data != null) {
                Uri uri = data.getData();

                // Without a Uri, the picture is looked for as a Bitmap in the "data" extra, which
                // is where camera capture intents put their thumbnail.
                if (uri == null) {


                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = (Bitmap) extras.get("data");
                        // The file is written first, then compressed in place to 320, because
                        // saveScaledBitmap reads from a path.
                        if (!saveBitmap(photo, iconPath)) {
                            return;
                        }
                        // The path is recorded before scaling. If scaling fails, the unscaled JPEG
                        // written by saveBitmap stays at that path.
                        UserHelper.setHeardImg(iconPath);
                        BitmapUtils.saveScaledBitmap(iconPath, iconPath, 320);
                        avatarNamePref.setImagePath(iconPath);
                    }

                } else {
                    // With a Uri, the picked file is resolved to a path and a scaled copy is
                    // written to iconPath.
                    String selectIconPath = FileUtils.getPathFromUri(uri);
                    // saveScaledBitmap writes into this folder, so it must exist before the call.
                    File cacheDir = new File(iconPath).getParentFile();
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }

                    if (!BitmapUtils.saveScaledBitmap(selectIconPath, iconPath, 320)) {
                        return;
                    }
                    UserHelper.setHeardImg(iconPath);
                    // The stored avatar is the scaled copy at iconPath, while the row previews the
                    // original picked file.
                    avatarNamePref.setImagePath(selectIconPath);
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before findPreference can find them. The casts below
        // throw ClassCastException if the XML declares those keys with a different preference
        // type.
        addPreferencesFromResource(R.xml.preference_profile);

        avatarNamePref = (RightArrowPreference) findPreference(getString(R.string.pref_key_profile_avatar_name));
        accountPref = (RightArrowPreference) findPreference(getString(R.string.pref_key_profile_account));
        ovulationModePref = (RightArrowPreference) findPreference(getString(R.string.pref_key_profile_ovulation_mode));
        lateLutealModePref = (RightArrowPreference) findPreference(getString(R.string.pref_key_profile_late_luteal_mode));
        pregnancyModePref = (RightArrowPreference) findPreference(getString(R.string.pref_key_profile_pregnancy_mode));
        // These two rows are kept as plain Preference because only their summaries are used.
        cycleDaysPref = findPreference(getString(R.string.pref_key_profile_cycle_days));
        periodDaysPref = findPreference(getString(R.string.pref_key_profile_period_days));
        thirdLoginPref = (RightArrowPreference) findPreference(getString(R.string.pref_key_do_you_login));

        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every row is matched by comparing its key with string resources. A click on a key that
        // matches none falls through to return false.
        if (preference.getKey().equals(getString(R.string.pref_key_profile_avatar_name))) {
            // A logged-out user is sent to the login screen instead of the picker, and the tap is
            // counted in both analytics channels.
            if (!PrefHelper.isLoggedIn()) {
                WkAnalyticsAgent.onEvent("nologin_profile_picandname");
                SheDayApp.getInstance().trackEvent("nologin_profile_picandname");
                openThirdLogin();
            } else {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, requestCodePick);
            }
        }

        else if (preference.getKey().equals(getString(R.string.pref_key_profile_account))) {

            // When logged in, tapping the account row does nothing.
            if (!PrefHelper.isLoggedIn()) {
                openThirdLogin();
            }
        }
        else if (preference.getKey().equals(getString(R.string.pref_key_profile_pregnancy_mode))) {
            // 2, 1 and 4 are the status codes that updateStatus maps back to icons. The icon
            // changes immediately without waiting for onResume.
            UserHelper.setStatus(2);
            updateStatus();
        }
        else if (preference.getKey().equals(getString(R.string.pref_key_profile_ovulation_mode))) {
            UserHelper.setStatus(1);
            updateStatus();
        }
        else if (preference.getKey().equals(getString(R.string.pref_key_profile_late_luteal_mode))) {

            UserHelper.setStatus(4);

            updateStatus();
        }
        else if (preference.getKey().equals(getString(R.string.pref_key_profile_cycle_days))) {
            WkAnalyticsAgent.onEvent("settings_cycledays");
            SheDayApp.getInstance().trackEvent("settings_cycledays");

            // The dialog closes the same way whether the user cancels or saves. The dismiss
            // listener therefore always refreshes the summaries, and the change check in
            // refreshSummaries decides whether to sync.
            CycleSetupDialog cycleSetupDialog = new CycleSetupDialog(getContext(), R.style.dialog);
            cycleSetupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshSummaries();
                }
            });
            cycleSetupDialog.show();
        }
        else if (preference.getKey().equals(getString(R.string.pref_key_profile_period_days))) {
            WkAnalyticsAgent.onEvent("settings_menstruation");
            SheDayApp.getInstance().trackEvent("settings_menstruation");

            PeriodSetupDialog periodSetupDialog = new PeriodSetupDialog(getContext(), R.style.dialog);
            periodSetupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshSummaries();
                }
            });
            periodSetupDialog.show();


        }
        else if (preference.getKey().equals(getString(R.string.pref_key_do_you_login))) {

            // Same target as openThirdLogin, but this row opens it without checking login state.
            Intent intent = new Intent(getContext(), ThirdLoginActivity.class);
            startActivity(intent);
        }


        // Returning false leaves the click unconsumed, so the preference's default handling still
        // runs.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up a name, account or setting changed on another screen, for
        // example after returning from ThirdLoginActivity.
        refreshSummaries();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

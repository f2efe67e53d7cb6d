/*
 * Renders a settings page with a profile summary (avatar, name, average cycle and bleeding
 * lengths, status) and a list of rows that open other screens, switch the app language, check for
 * updates or wipe all local data. onCreate loads the parallel language code and label arrays.
 * onCreateView inflates the layout, binds the views in initView and then attaches click handlers
 * in initListener. Each onResume refreshes the profile text and the language summary. onStart
 * loads the avatar and marks the update row, and onStop recycles the locally decoded avatar
 * bitmap. mLanguage and mLanguageIndex are shared by the language dialog, its dismiss listener and
 * refreshLanguageSummary.
 */
package com.zennora.sheday.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.connect.supportlib.utils.SystemInfo;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pkmmte.view.CircularImageView;
import com.zennora.analytics.WkAnalyticsAgent;
import com.zennora.library.utils.BitmapUtils;
import com.zennora.sheday.R;
import com.zennora.sheday.ShareContext;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.lib.autoupdater.DefaultUpdateListener;
import com.zennora.sheday.lib.autoupdater.UpdateFormat;
import com.zennora.sheday.lib.autoupdater.UpdateManager;
import com.zennora.sheday.lib.autoupdater.UpdateOptions;
import com.zennora.sheday.lib.autoupdater.UpdatePeriod;
import com.zennora.sheday.ui.newrecord.UserDBManager;
import com.zennora.sheday.ui.newrecord.UserHelper;
import com.zennora.sheday.ui.settings.ActivityPeriodComesTip;
import com.zennora.sheday.ui.settings.ProfileActivity;
import com.zennora.sheday.ui.settings.notification.NotificationActivity;
import com.zennora.sheday.ui.settings.password.PasswordActivity;
import com.zennora.sheday.utils.LanguageUtils;
import com.zennora.view.PreferenceView;

import java.io.File;
import java.util.Locale;

public class FragmentMine extends Fragment {
    //个人信息
    private CircularImageView mProfileIcon;
    private TextView mNameTextView;
    private TextView mProfileStatsInfoTextView;
    private TextView mProfileStatusTextView;
    /**
     * Holds only an avatar decoded from a local file; remote avatars go straight to the view. It
     * is recycled and cleared in onStop, so onStart always decodes a fresh one.
     */
    private Bitmap mProfileBitmap;

    /**
     * LANGUAGE_ENTRIES holds codes compared against the saved language. LANGUAGE_VALUES holds the
     * labels shown in the dialog and summary. Both are indexed together, so entry i and label i
     * describe the same language.
     */
    private String[] LANGUAGE_ENTRIES;
    private String[] LANGUAGE_VALUES;
    /**
     * The language currently in effect. It changes only when a choice is confirmed or when
     * refreshLanguageSummary resolves it again.
     */
    private String mLanguage;
    /**
     * Index of the selected language. The dialog overwrites it on every row tap, before OK is
     * pressed, so it can briefly disagree with mLanguage.
     */
    private int mLanguageIndex = 0;

    /**
     * Linear, case-insensitive scan that returns the first matching index, or -1 when no entry
     * matches (including an empty array).
     */
    private int indexOfLanguage(String language) {
        for (int i = 0; i < LANGUAGE_ENTRIES.length; i++) {
            if (LANGUAGE_ENTRIES[i].equalsIgnoreCase(language)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resolves the language in four steps, stopping at the first code found in LANGUAGE_ENTRIES:
     * the saved preference, then the device locale as language_country, then the bare language,
     * then LanguageUtils.defaultLanguage. For example, with nothing saved and an fr_CA locale,
     * "fr_CA" is tried and then "fr".
     */
    private void refreshLanguageSummary() {
        mLanguage = PrefHelper.getLanguage();
        mLanguageIndex = indexOfLanguage(mLanguage);
        if (mLanguageIndex == -1) {
            Configuration config = getContext().getResources().getConfiguration();
            Locale locale = config.locale;
            mLanguage = locale.getLanguage() + "_" + locale.getCountry();
            mLanguageIndex = indexOfLanguage(mLanguage);
            if (mLanguageIndex == -1) {
                mLanguage = locale.getLanguage();
                mLanguageIndex = indexOfLanguage(mLanguage);
                if (mLanguageIndex == -1) {
                    mLanguage = LanguageUtils.defaultLanguage;
                    mLanguageIndex = indexOfLanguage(mLanguage);
                }
            }
        }
        // Needs languagePreference to be bound, so it must run after initView; onResume satisfies
        // this.
        languagePreference.setSummary(LANGUAGE_VALUES[mLanguageIndex]);
    }

    private void refreshProfileInfo() {
        // The digit count of the cycle value sets how many leading characters of the formatted
        // text get the colour span. A cycle of 28 has two digits, so characters 0 to 2 are
        // coloured.
        String stats = UserHelper.getCycle() + "";
        int length = stats.length();
        stats = getString(R.string.settings_edit_day, UserHelper.getCycle());
        SpannableString statsSpan = new SpannableString(stats);
        statsSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fe6b8e")), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText replaces the earlier content and the later calls append to it, so repeated
        // refreshes do not pile up text.
        mProfileStatsInfoTextView.setText(getString(R.string.my_average_length) + " ");
        mProfileStatsInfoTextView.append(statsSpan);

        stats = UserHelper.getBleedingCycle() + "";
        length = stats.length();
        stats = getString(R.string.settings_edit_day, UserHelper.getBleedingCycle());
        statsSpan = new SpannableString(stats);
        statsSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fe6b8e")), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mProfileStatsInfoTextView.append("   " + getString(R.string.my_bleeding_count) + " ");
        mProfileStatsInfoTextView.append(statsSpan);

        String name = PrefHelper.getAccountName();
        // A null or empty account name shows the anonymous placeholder string instead.
        if (TextUtils.isEmpty(name)) {
            mNameTextView.setText(getString(R.string.settings_anounyme));
        } else {
            mNameTextView.setText(name);
        }
        // Only status values 1, 2 and 4 set a text. Any other value leaves whatever the view
        // showed before.
        switch (UserHelper.getStatus()) {
            case 1:
                mProfileStatusTextView.setText(getString(R.string.my_period_is_regular));
                break;
            case 2:
                mProfileStatusTextView.setText(getString(R.string.my_period_is_irregular));
                break;
            case 4:
                mProfileStatusTextView.setText(getString(R.string.my_dot_is_pregnant));
                break;
        }
    }

    private Dialog createLanguageDialog() {
        Log.d("devtag", "mLanguageIndex:" + mLanguageIndex);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.setting_item_title_language);
        // Tapping a row stores its index at once, before OK is pressed. The dialog opens with the
        // currently resolved language preselected.
        builder.setSingleChoiceItems(LANGUAGE_VALUES, mLanguageIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLanguageIndex = which;
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Acts only when the choice differs from the current language. It saves the code,
                // applies it through LanguageUtils and sends a broadcast. setPackage limits
                // delivery to this app's own receivers.
                if (!mLanguage.equals(LANGUAGE_ENTRIES[mLanguageIndex])) {
                    mLanguage = LANGUAGE_ENTRIES[mLanguageIndex];
                    PrefHelper.setLanguage(mLanguage);
                    LanguageUtils.setLanguage(getContext(), mLanguage);

                    Intent intent = new Intent("wifi.intent.action.LANGUAGE_CHANGED");
                    intent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intent);
                }
            }
        });
        // Cancel closes the dialog without restoring mLanguageIndex. The dismiss listener set in
        // initListener brings it back in line.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    public FragmentMine() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here so both arrays are ready before onResume calls refreshLanguageSummary.
        LANGUAGE_ENTRIES = LanguageUtils.getLanguageEntries(getContext());
        LANGUAGE_VALUES = LanguageUtils.getLanguageValues(getContext());
    }

    private View mView;
    private PreferenceView periodTipPreference, notificationPreference, passwordPreference, languagePreference, followPreference, updatePreference, deleteDataPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mine, null);
        // initView must run first, because the listeners are attached to the fields it assigns.
        initView();
        initListener();
        return mView;
    }

    private void initListener() {
        mView.findViewById(R.id.me_preference).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a different event name to both analytics sinks depending on login state.
                // The profile screen opens either way.
                if (!PrefHelper.isLoggedIn()) {
                    WkAnalyticsAgent.onEvent("nologin_profile");
                    SheDayApp.getInstance().trackEvent("nologin_profile");
                } else {
                    WkAnalyticsAgent.onEvent("login_profile");
                    SheDayApp.getInstance().trackEvent("login_profile");
                }

                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);
            }
        });
        periodTipPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityPeriodComesTip.class);
                startActivity(intent);

            }
        });

        notificationPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent);
            }
        });

        passwordPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PasswordActivity.class);
                startActivity(intent);
            }
        });

        languagePreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = createLanguageDialog();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // After Cancel or back, the tapped index no longer matches mLanguage, so a
                        // refresh resets both the index and the summary. After OK they already
                        // match, so nothing is done.
                        if (!mLanguage.equals(LANGUAGE_ENTRIES[mLanguageIndex])) {
                            refreshLanguageSummary();
                        }
                    }
                });
                dialog.show();
            }
        });

        followPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WkAnalyticsAgent.onEvent("settings_follows");
                SheDayApp.getInstance().trackEvent("settings_follows");
                // Started from the application context rather than the activity.
                // FLAG_ACTIVITY_NEW_TASK is therefore required to launch from a non-activity
                // context.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://social.example/app-page/?skip_nax_wizard=true"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SheDayApp.getInstance().startActivity(intent);
            }
        });

        updatePreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection, only a toast is shown and no update logic runs.
                if (!SystemInfo.getInstance(SheDayApp.getInstance()).isNetworkConnected()) {
                    Toast.makeText(SheDayApp.getInstance(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    // If a newer version is already known, the red dot is hidden and the store
                    // page is opened. Exceptions such as a missing store app are only printed.
                    // Otherwise a fresh check is started.
                    if (ShareContext.getInstance().hasNewVersion()) {
                        updatePreference.setRedDotVisible(false);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + SheDayApp.getInstance().getPackageName()));
                        try {
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        checkForUpdate();
                }
            }
        });
        deleteDataPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. The negative button does nothing beyond closing the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                builder.setTitle(R.string.setting_deleta_dialog_title);
                builder.setMessage(R.string.setting_deleta_dialog_msg);
                builder.setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                WkAnalyticsAgent.onEvent("settings_deletealldata");
                                SheDayApp.getInstance().trackEvent("settings_deletealldata");
                                // The order matters. Local users are deleted, then the Facebook
                                // session and the login flag are cleared, then the records, month
                                // analyses and articles' push counts with their databases and every
                                // preference file (PIN, login and welcome flags), and only then is
                                // the UI restarted, so the new MainActivity starts with no data and
                                // no login.
                                UserDBManager.deleteAllUsers();
                                LoginManager.getInstance().logOut();
                                PrefHelper.setLoggedIn(false);
                                for (String database : new String[]{"record.db", "analyse.db", "article.db"}) {
                                    getContext().deleteDatabase(database);
                                }
                                // Lists the app's shared_prefs directory, so every preference file
                                // is cleared, not just known ones. list() returns null when the
                                // directory is missing, which the loop guard covers.
                                String[] prefFiles = new File(getContext().getApplicationInfo().dataDir, "shared_prefs").list();
                                for (int i = 0; prefFiles != null && i < prefFiles.length; i++) {
                                    // Removes the ".xml" suffix to get the preference name.
                                    // commit() writes synchronously, so each file is empty before
                                    // the restart below.
                                    getContext().getSharedPreferences(prefFiles[i].replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
                                }
                                // Finishes the current activity, then starts MainActivity with
                                // FLAG_ACTIVITY_CLEAR_TOP so no earlier screen holding old data
                                // stays on the back stack.
                                getActivity().finish();
                                Intent intent = new Intent(SheDayApp.getInstance(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getContext().startActivity(intent);
                            }
                        });
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                builder.show();
            }
        });
    }

    private void initView() {
        // Every ID must exist in fragment_mine. A missing row would leave a null field and fail
        // when initListener attaches its handler.
        periodTipPreference = (PreferenceView) mView.findViewById(R.id.period_comes_tip);
        notificationPreference = (PreferenceView) mView.findViewById(R.id.notification);
        passwordPreference = (PreferenceView) mView.findViewById(R.id.password);
        languagePreference = (PreferenceView) mView.findViewById(R.id.language);
        followPreference = (PreferenceView) mView.findViewById(R.id.follow);
        updatePreference = (PreferenceView) mView.findViewById(R.id.update);
        deleteDataPreference = (PreferenceView) mView.findViewById(R.id.delete_all_data);

        mProfileStatsInfoTextView = (TextView) mView.findViewById(R.id.preference_summary);
        mProfileIcon = (CircularImageView) mView.findViewById(R.id.profile_icon);
        mNameTextView = (TextView) mView.findViewById(R.id.name);
        mProfileStatusTextView = (TextView) mView.findViewById(R.id.profile_status);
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
    public void onResume() {
        super.onResume();
        refreshProfileInfo();
        refreshLanguageSummary();

    }

    @Override
    public void onStart() {
        super.onStart();
        // A value starting with "http" is loaded as a remote image. Any other non-empty value is
        // treated as a local file path, and an empty one gets the placeholder.
        String url = UserHelper.getHeardImg();
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                try {
                    // Decoded with a target size of 360. Any exception is ignored and leaves the
                    // field null, which falls through to the placeholder.
                    mProfileBitmap = BitmapUtils.decodeSampledBitmap(url, 360);
                } catch (Exception e) {

                }
                if (mProfileBitmap != null) {
                    mProfileIcon.setImageBitmap(mProfileBitmap);
                } else {
                    mProfileIcon.setImageResource(R.drawable.ic_choose_picture);
                }
            } else {
                // Requests a 360x360 image, cached in memory and on disk, as RGB_565, which uses
                // fewer bytes per pixel than ARGB_8888.
                ImageSize size = new ImageSize(360, 360);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // No view is bound to this load, so the listener sets the image itself: the bitmap
                // on success, the placeholder on failure or cancellation.
                ImageLoader.getInstance().loadImage(url, size, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        mProfileIcon.setImageResource(R.drawable.ic_choose_picture);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        mProfileIcon.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        mProfileIcon.setImageResource(R.drawable.ic_choose_picture);
                    }
                });
            }
        } else {
            mProfileIcon.setImageResource(R.drawable.ic_choose_picture);
        }

        View itemView = updatePreference.findViewById(R.id.title);
        // The summary always shows the installed version name. When a newer version is known, the
        // title gets a badge icon and the summary changes colour; otherwise both are reset, so the
        // row stays correct across restarts.
        updatePreference.setSummary(SystemInfo.getInstance(SheDayApp.getInstance()).getVersionName());
        if (ShareContext.getInstance().hasNewVersion()) {
            ((TextView) itemView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_logo_small, 0);
            ((TextView) updatePreference.findViewById(R.id.summary)).setTextColor(Color.parseColor("#fe6b8e"));
        } else {
            ((TextView) itemView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ((TextView) updatePreference.findViewById(R.id.summary)).setTextColor(Color.parseColor("#91929a"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Recycles only the bitmap decoded in onStart, and nulls the field so the next onStart
        // does not reuse a recycled bitmap.
        if (mProfileBitmap != null) {
            mProfileBitmap.recycle();
            mProfileBitmap = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers pager pages that become visible without a resume, so the stats stay current. A
        // page marked visible before it is resumed is refreshed by onResume.
        if (isVisibleToUser && isResumed()) {
            refreshProfileInfo();
        }
    }

    private void checkForUpdate() {
        // Builds a new manager and options on each call. It is not forced, and the outcome is
        // handled by DefaultUpdateListener.
        UpdateManager updateManager = new UpdateManager(getContext());
        UpdateOptions options = new UpdateOptions.Builder(getContext())
                .checkUrl("")
                .updateFormat(UpdateFormat.JSON)
                .updatePeriod(new UpdatePeriod(1))
                .force(false)
                .build();
        updateManager.check(getContext(), options, new DefaultUpdateListener());
    }
}

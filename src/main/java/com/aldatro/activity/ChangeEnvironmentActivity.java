/*
 * Lets the user pick one of four backend environments and apply it with a restart, or edit a
 * single server value in place. onCreate builds the screen and initViews shows the current
 * environment. onCheckedChanged records the chosen code "0" to "3" in selectedEnvironment. onClick
 * on the change view refuses to continue until a code is chosen, then opens a confirmation dialog
 * whose positive button saves the code, logs the user out, schedules a relaunch and exits. The
 * inflated URL row changes ApiMethods.secretKey directly, with no dialog and no restart.
 */
package com.aldatro.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvenix.AppState;
import com.evvenix.base.ApiMethods;
import com.evvenix.base.AppContext;
import com.evvenix.bean.Params;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.dialogs.SimpleDialogListener;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.ToastUtils;
import com.aldatro.R;

/**
 * 切换环境
 */
public class ChangeEnvironmentActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, SimpleDialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.enviroment_change));
        setContentView(R.layout.activity_change_enviroment);
        setActionBar();
        // initViews calls findViewById, so it must run after setContentView has installed the
        // layout.
        initViews();
    }

    private RadioGroup radioGroup;
    private String environmentType;
    private TextView changeView;
    private String selectedEnvironment;
    private TextView currentEnvironmentView;
    private String environmentName;

    /**
     * Maps the version code from AppState to a display name: "0", "1", "2" and "3" each pick their
     * own string resource. For any other code environmentName stays null, and the concatenation
     * below then shows "null" after the label.
     */
    private void initViews() {
        environmentType = AppState.getVersion();

        // This lookup runs before addUrlView inflates a second view with the same id, so it finds
        // the button in the activity layout, not the one in the URL row.
        changeView = (TextView) findViewById(R.id.change);
        currentEnvironmentView = (TextView) findViewById(R.id.current_environment);
        if ("0".equals(environmentType)) {
            environmentName = getResources().getString(R.string.enviro_rd);
        } else if ("1".equals(environmentType)) {
            environmentName = getResources().getString(R.string.enviro_pp);
        } else if ("2".equals(environmentType)) {
            environmentName = getResources().getString(R.string.enviro_fromal);
        } else if ("3".equals(environmentType)) {
            environmentName = getString(R.string.enviro_test);
        }
        currentEnvironmentView.setText(getResources().getString(R.string.enviro_current) + environmentName);

        changeView.setOnClickListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.change_enviro_radiogroup);
        urlLayout = (LinearLayout) findViewById(R.id.url_layout);
        radioGroup.setOnCheckedChangeListener(this);

        addUrlView();
    }

    private LinearLayout urlLayout;

    /**
     * 添加Url的View
     */
    private void addUrlView() {
        // The row is inflated without a parent and only then added to urlLayout, so urlLayout must
        // already be assigned when this runs.
        View urlView = LayoutInflater.from(this).inflate(R.layout.view_enviroment_url, null);
        TextView name = (TextView) urlView.findViewById(R.id.url_name);
        final EditText urlEditText = (EditText) urlView.findViewById(R.id.url);
        final Button mButton = (Button) urlView.findViewById(R.id.change);

        name.setText("server url");
        urlEditText.setText(ApiMethods.secretKey);

        // This listener replaces the shared secretKey with whatever text is in the field, empty
        // text included, and the activity-level onClick never sees this button.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlEditText.getText().toString();
                ApiMethods.secretKey = url;
                ToastUtils.showShortToast(ChangeEnvironmentActivity.this, "修改成功");
            }
        });
        urlLayout.addView(urlView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled here, by finishing through ActivityLauncher; every
        // other item is passed to the superclass and its return value is used.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityLauncher.finishActivity(this);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change) {
            // selectedEnvironment stays null until a radio button is checked, so pressing change
            // first only shows a toast.
            if (TextUtils.isEmpty(selectedEnvironment)) {
                ToastUtils.showShortToast(this, "请选择切换版本！");
            } else {
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setMessage(R.string.change_environment_talk)
                        .setPositiveButtonText(R.string.positive_button).setNegativeButtonText(R.string.cancel)
                        .setTag("").show();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids 01 to 04 map to the codes "0" to "3", the same codes initViews reads back from
        // AppState.
        if (checkedId == R.id.enviro_id_01) {
            this.selectedEnvironment = "0";
        } else if (checkedId == R.id.enviro_id_02) {
            this.selectedEnvironment = "1";
        } else if (checkedId == R.id.enviro_id_03) {
            this.selectedEnvironment = "2";
        } else if (checkedId == R.id.enviro_id_04) {
            this.selectedEnvironment = "3";
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {
        // commit() writes synchronously, so the new api_type is on disk before BaseActivity.exit()
        // ends the app a few lines below.
        SharedPreferences.Editor editor = getSharedPreferences("API_TYPE", MODE_PRIVATE).edit();
        editor.putString("api_type", selectedEnvironment);
        editor.commit();
        AssetCopier.copyAssets(this);
        SettingActivity.logoutUser(this);
        // With no restartClass set, nothing relaunches the app, and the user must reopen it to
        // pick up the new environment.
        if (AppContext.restartClass != null) {
            Intent intent = new Intent(AppContext.context, AppContext.restartClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent restartIntent = PendingIntent.getActivity(
                    AppContext.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) AppContext.context
                    .getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm does not wake a sleeping device, so the relaunch fires once the device
            // is awake, at least one second after the exit below.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        }

        BaseActivity.exit();
    }

    /**
     * Cancelling closes the dialog without touching selectedEnvironment, so the user can press
     * change again with the same choice.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {

    }
}

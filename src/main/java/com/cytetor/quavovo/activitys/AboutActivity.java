/*
 * Shows the about screen: a version label, three agreement links, a logo that opens a build-info
 * dialog and a filing-number link that opens a fixed web address. Each agreement link opens in
 * HybridHorizontalActivity on study devices (HomeCompat.isIsStudyDevices) and in HybridWebActivity
 * elsewhere, with the tapped label's text as the page title. The title bar colour comes from an
 * intent extra, and zero selects the default toolbar.
 */
package com.cytetor.quavovo.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetor.quavovo.R;
import com.quavovo.dialog.CancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.compat.StatusBarCompat;
import com.quavovo.framework.slideback.SwipeCompat;
import com.quavovo.framework.util.HomeCompat;
import com.quavovo.framework.util.StringCompat;

import drl.arch.hybrid.ui.HybridHorizontalActivity;
import drl.arch.hybrid.ui.HybridWebActivity;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TextView tv_privacy_clause;
    private TextView tv_service_agreement;
    private TextView tv_rules_of_competency;
    private ImageView iv_logo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same study-device check also decides, in onClick, which activity shows the agreement
        // pages.
        if (HomeCompat.isIsStudyDevices()){
            StatusBarCompat.hideNavigation(this);
        }else {
            StatusBarCompat.setSystemUiVisibility(this);
        }
        Intent intent = getIntent();
        setContentView(R.layout.activity_about);
        // A missing extra and an explicit 0 both give the default toolbar, so a caller cannot ask
        // for Color.TRANSPARENT, whose int value is 0.
        int color = intent.getIntExtra(Keys.KEY_TITLE_BAR_COLOR,0);
        if (color == 0) {
            buildToolbar();
        } else {
            buildToolbar(color);
        }
        getToolbarHelper().showBack();
        TextView tv_verson = findViewById(R.id.tv_verson);
        tv_privacy_clause = findViewById(R.id.tv_privacy_clause);
        tv_service_agreement = findViewById(R.id.tv_service_agreement);
        tv_rules_of_competency = findViewById(R.id.tv_rules_of_competency);
        // Each label is null-checked, so a layout without one of these views skips that binding
        // instead of failing.
        if (tv_verson != null) {
            tv_verson.setText(StringCompat.string(getString(R.string.app_ver_name), AppConf.vName));
        }
        if (tv_privacy_clause!=null){
            tv_privacy_clause.setOnClickListener(this);
        }
        if (tv_service_agreement!=null){
            tv_service_agreement.setOnClickListener(this);
        }
        if (tv_rules_of_competency!=null){
            tv_rules_of_competency.setOnClickListener(this);
        }
        iv_logo = findViewById(R.id.iv_logo);
        // The dialog cannot be cancelled, so only its OK button closes it. The title is hidden and
        // the content carries the build details.
        iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelDialog cancelDialog = new CancelDialog(AboutActivity.this);
                cancelDialog.setNegativeRes(R.drawable.sel_def_gray_buy_center);
                cancelDialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
                cancelDialog.setAnimationEnable(true);
                cancelDialog.setTitleVisibility(View.INVISIBLE);
                // The text has two lines, "Build-Time: " plus the build time, then
                // "Build-Version:" with no space, followed by the version name.
                cancelDialog.setContentText(new StringBuffer("Build-Time: ").append(Lite.appConf.getBuildTime()).append("\nBuild-Version:").append(AppConf.vName).toString());
                cancelDialog.setCancelable(false);
                cancelDialog.setColor(Color.WHITE);
                cancelDialog.setNegativeListener(
                        R.string.action_ok, new OnNegativeListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                cancelDialog.show();
            }
        });
        // This runs after setContentView so that swipe-back attaches to a view tree that is
        // already built.
        SwipeCompat.attachToActivity(this, isSwipeBack(), null);
        TextView tv_filing_number_link = findViewById(R.id.tv_filing_number_link);
        // The click action is attached only when the label has text, so an empty filing label does
        // nothing when tapped.
        if (tv_filing_number_link!=null&&!TextUtils.isEmpty(tv_filing_number_link.getText().toString())){
            tv_filing_number_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String raw = "https://beian.miit.gov.cn/";
                    // URLSpan.onClick starts an ACTION_VIEW intent for the address from the tapped
                    // view's context, so the system picks the app that opens it.
                    URLSpan urlSpan = new URLSpan(raw);
                    urlSpan.onClick(v);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The three agreement labels share this listener and are told apart by view id.
        int id = v.getId();
        if (id == R.id.tv_privacy_clause){
            String title = tv_privacy_clause.getText().toString();
            if (HomeCompat.isIsStudyDevices()){
                studyDeviceOpenAgreement(title, getString(R.string.url_privacy_clause));
            }else {
                HybridWebActivity.start(this,getString(R.string.url_privacy_clause),title,false);
            }
        }else if (id == R.id.tv_service_agreement){
            String title = tv_service_agreement.getText().toString();
            if (HomeCompat.isIsStudyDevices()){
                studyDeviceOpenAgreement(title, getString(R.string.url_service_agreement));
            }else {
                HybridWebActivity.start(this,getString(R.string.url_service_agreement),title,false);
            }

        }else if(id == R.id.tv_rules_of_competency){
            String title = tv_rules_of_competency.getText().toString();
            // Only this page gets a "?time=" query holding the current millisecond clock. Every
            // open therefore requests a different URL, and a copy cached under an earlier URL is
            // not reused.
            String url = "https://policy.example/authority/zh.html";
            url = StringCompat.string(url,"?time=",System.currentTimeMillis());
            if (HomeCompat.isIsStudyDevices()){
                studyDeviceOpenAgreement(title, url);
            }else {
                HybridWebActivity.start(this,url,title,false);
            }
        }
    }
    /**
     * The page address and title go in as the Keys.KEY_URL and Keys.KEY_TITLE extras for the
     * horizontal hybrid page.
     */
    private void studyDeviceOpenAgreement(String title,String url){
        Intent intent = new Intent(this, HybridHorizontalActivity.class);
        intent.putExtra(Keys.KEY_URL, url);
        intent.putExtra(Keys.KEY_TITLE, title);
        startActivity(intent);
    }

    public void hideNavigation(Activity activity){
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }
}

package drl.arch.hybrid.ui;

/**
 * 小屏学习机的横屏H5页面；HybridWebActivity 按类名为它选择 pad 布局
 * （activity_pad_hybrid_webview / activity_pad_tbs_hybrid_webview）。
 */
public class HybridHorizontalMiniActivity extends HybridHorizontalActivity {
}

/*
 * Separate end-of-share and end-of-payment notifications, each with an int postCode.
 */
package drl.arch.hybrid.share;

/**
 * 微信分享/支付结束的通知（WXClear 分发）
 */
public interface ClearListener {

    void onShareClear(int postCode);

    void onPayClear(int postCode);
}

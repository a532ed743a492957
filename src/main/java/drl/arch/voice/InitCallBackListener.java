/*
 * Reports whether initialization failed or succeeded, with no further detail.
 */
package drl.arch.voice;

public interface InitCallBackListener {
    void onInitError();
    void onInitSuccess();
}

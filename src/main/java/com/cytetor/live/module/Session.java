/*
 * Acceptance is reported in several separate steps: preloading, download start, view and session.
 * Refusing and leaving each have their own call. Only onEndSession carries a reason code and a
 * message.
 */
package com.cytetor.live.module;

/**
 * Call-session callbacks of a live screen: the call UI and the routes report what happened to the
 * session through these.
 */
public interface Session {

    /**
     * The session ended. A reason above -1 is reported as a lesson end.
     */
    void onEndSession(int reason, String message);

    /**
     * The user accepted and the lesson media start preloading.
     */
    void onAcceptPreloading();

    /**
     * The accepted session shows its lesson view.
     */
    void onAcceptView();

    void onAcceptSession();

    /**
     * The user accepted and the lesson download starts.
     */
    void onAcceptStartDownload();

    void onRejectSession();

    void onCancelSession();

    /**
     * The user hung up during the lesson.
     */
    void onHangUpSession();

    void onFinishSession();
}

/*
 * Holds state for the host screen. The lesson id is stored and read back through a setter and a
 * getter. Lesson end, RTC connection and UI visibility arrive as one-way notifications.
 */
package com.cytetor.live.module;

/**
 * State of the live screen host, updated by its presenter and engine.
 */
public interface State {

    void setLessonId(String lessonId);

    String getLessonId();

    /**
     * The lesson ended for the given reason.
     */
    void onEndLesson(int reason);

    /**
     * true while the RTC session is connected.
     */
    void updateRtcState(boolean connected);

    /**
     * true while the live UI is shown.
     */
    void updateUiState(boolean created);
}

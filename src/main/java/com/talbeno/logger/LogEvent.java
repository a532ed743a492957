/*
 * Contract shared by log targets: lifecycle calls, a file query, a keyed option hook, and info,
 * debug and error methods that take a tag with one string, joined pieces or a throwable.
 */
package com.talbeno.logger;

public interface LogEvent {

    
    String OPTION_DIR = "_option_dir";
    /**
     *  开启关闭
     */
    String OPTION_SWITCH = "_option_switch";

    void open();

    /**
     * you can custom log out file name
     */
    default void open(String fileName) {
       // The default ignores fileName; targets that can name a file override this method.
       this.open();
    }

    void close();

    String getLoggerFile();

    void setOption(String key, Object value);

    //i
    void i(String tag, String msg);

    void i(String tag, String... msg);

    void i(String tag, Object... msg);

    //d
    void d(String tag, String msg);

    void d(String tag, String... msg);

    void d(String tag, Object... msg);

    //e
    void e(String tag, String msg);

    void e(String tag, Object... msg);

    void e(String tag, Throwable ex);

    void e(String tag, String message, Throwable ex);
}

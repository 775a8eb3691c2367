/*
 * Keeps the shared language index and returns the default message in that language.
 */
package app.config;

public abstract class Config {
    /** 0 Chinese, 1 English. */
    public static int languageIndex;

    public static String defaultMessage() {
        return new String[] { "操作成功", "Operation success" }[languageIndex];
    }
}

/*
 * Builds a message from the current thread name and the given content, but only while the shared
 * static enabled flag is true; it starts out false.
 */
package app.debug;

public class DebugLog {

    public static boolean enabled = false;

    /**
     * 拼接线程名与内容（不输出）
     *
     * @param content 内容
     */
    public static void log(String content) {
        // While enabled is false, log returns at once without touching the thread or the content.
        if (enabled) {
            StringBuilder builder = new StringBuilder();
            builder.append("Thread name is：");
            builder.append(Thread.currentThread().getName());
            builder.append("\n");
            builder.append("Content is：");
            builder.append(content);
        }
    }

}

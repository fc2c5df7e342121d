/*
 * A single-method callback that receives one String through onValue.
 */
package app.tasks;

public interface ValueCallback {
    void onValue(String value);
}

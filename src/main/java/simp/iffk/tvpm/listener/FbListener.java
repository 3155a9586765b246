/*
 * Callback whose single method receives a result as an untyped object.
 */
package simp.iffk.tvpm.listener;

public interface FbListener {
    void onSuccess(Object data);
}

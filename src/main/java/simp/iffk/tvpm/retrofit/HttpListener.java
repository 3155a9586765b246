/*
 * Callback that IFFKService uses to deliver either a response payload or a failure message.
 */
package simp.iffk.tvpm.retrofit;

public interface HttpListener {

    void onData(Object data);

    void onFailure(String message);
}

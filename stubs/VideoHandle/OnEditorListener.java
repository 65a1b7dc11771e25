// Stand-in for the EpMedia API (VideoHandle.OnEditorListener), whose jobs run Debian's ffmpeg.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** progress: 0..1 */
    void onProgress(float progress);
}

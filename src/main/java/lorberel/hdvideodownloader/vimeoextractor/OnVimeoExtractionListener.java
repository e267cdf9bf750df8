/*
 * Callback for a Vimeo extraction: onSuccess with the streams, or onFailure with the cause.
 */
package lorberel.hdvideodownloader.vimeoextractor;

public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}

/*
 * Moves WebView video in and out of fullscreen and feeds page progress, title and icon into an
 * AddressBar. onShowCustomView hides the content view, adds the supplied FrameLayout to the
 * container and sets fullscreen window flags. onHideCustomView and exitFullscreen undo those steps
 * and clear the shared fullscreen, fullscreenView and viewCallback state. The fullscreen flag
 * guards both directions, so the undo runs once per show. The window changes only take effect when
 * the context is an Activity.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class FullscreenVideoChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * True only from the moment a FrameLayout custom view is shown until it is hidden.
     */
    public boolean fullscreen;
    public Context context;
    public AddressBar addressBar;
    public CustomViewCallback viewCallback;
    public View contentView;
    public ViewGroup containerView;
    public FrameLayout fullscreenView;
    public WebView webView;

    public FullscreenVideoChromeClient(Context context, AddressBar addressBar, View contentView,
                                       ViewGroup containerView, WebView webView) {
        this.context = context;
        this.addressBar = addressBar;
        this.contentView = contentView;
        this.containerView = containerView;
        this.webView = webView;
    }

    @Override
    public void onPrepared(MediaPlayer m) {

    }

    @Override
    public void onCompletion(MediaPlayer m) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error to the player as unhandled.
        return false;
    }

    /**
     * Returns true only when there was a fullscreen view to remove, so callers can tell whether
     * anything changed.
     */
    public boolean exitFullscreen() {
        if (this.fullscreen) {
            this.containerView.setVisibility(View.INVISIBLE);
            this.containerView.removeView(this.fullscreenView);
            this.contentView.setVisibility(View.VISIBLE);
            // The callback is told the view was hidden unless its class name contains
            // ".chromium.".
            if (this.viewCallback != null && !this.viewCallback.getClass().getName().contains(".chromium.")) {
                this.viewCallback.onCustomViewHidden();
            }

            // Resetting these fields lets a later onShowCustomView start from a clean state.
            this.fullscreen = false;
            this.fullscreenView = null;
            this.viewCallback = null;
            this.setFullscreenFlags(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // An empty, full-size FrameLayout is what appears while video loads.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void onHideCustomView() {
        if (fullscreen) {
            this.containerView.setVisibility(View.INVISIBLE);
            this.containerView.removeView(this.fullscreenView);
            this.contentView.setVisibility(View.VISIBLE);
            if (this.viewCallback != null && !this.viewCallback.getClass().getName().contains(".chromium.")) {
                this.viewCallback.onCustomViewHidden();
            }
            fullscreen = false;
            fullscreenView = null;
            viewCallback = null;
            setFullscreenFlags(false);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (addressBar != null) {
            // mode keeps the last progress value. Above 98 the title reads "refresh", above 5 it
            // reads "cancel", and 0 to 5 leave it unchanged; for example, 50 gives "cancel" and 99
            // gives "refresh".
            addressBar.mode = newProgress;
            if (addressBar.progressBar != null) {
                addressBar.progressBar.setProgress(newProgress);
            }
            if (addressBar.mode > 98) {
                addressBar.titleView.setText("刷新");
            } else if (addressBar.mode > 5) {
                addressBar.titleView.setText("取消");
            }
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);

        if (addressBar != null) {
            if (addressBar.favicon != null) {
                if (icon != null) {
                    // A null icon hides the favicon rather than leaving the previous page's image
                    // in place.
                    addressBar.favicon.setImageBitmap(icon);
                    addressBar.favicon.setVisibility(View.VISIBLE);
                } else {
                    addressBar.favicon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (addressBar == null) {
            return;
        }

        if (addressBar.input != null) {
            // A null title leaves addressBar.text unchanged.
            if (title != null) {
                addressBar.text = title;
                // The keyboard is hidden after a title arrives only when the user is not editing
                // the address.
                if (!addressBar.editing) {
                    addressBar.hideKeyboard();
                }
            }
        }

    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Custom views that are not FrameLayouts are ignored entirely: fullscreen is not entered
        // and the callback is not stored.
        if (view instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout)view;
            View focusedChild = frameLayout.getFocusedChild();

            this.fullscreen = true;
            this.fullscreenView = frameLayout;
            this.viewCallback = callback;

            this.contentView.setVisibility(View.INVISIBLE);
            this.containerView.addView(this.fullscreenView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            this.containerView.setVisibility(View.VISIBLE);

            // A native VideoView gets this object as its prepared, completion and error listener;
            // all three handlers do nothing beyond their return value.
            if (focusedChild instanceof VideoView) {
                VideoView videoView = (VideoView)focusedChild;
                videoView.setOnPreparedListener(this);//监听是否准备完毕

                videoView.setOnCompletionListener(this);//监听播放是否完成

                videoView.setOnErrorListener(this);
            } else if (webView != null && webView.getSettings().getJavaScriptEnabled()){
                // For a SurfaceView, the script adds an 'ended' listener to the page's first video
                // element that calls _VideoEnabledWebView.notifyVideoEnd(). Because var
                // redeclaration does not reset _ytrp_html5_video_last, repeated injections do not
                // add a second listener to the same element.
                if (focusedChild instanceof SurfaceView) {
                    String js = "";
                    js += "javascript:";
                    js += "var _ytrp_html5_video_last;";
                    js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";

                    js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                    js += "_ytrp_html5_video_last = _ytrp_html5_video;";

                    js += "function _ytrp_html5_video_ended() {";
                    js += "_VideoEnabledWebView.notifyVideoEnd();";
                    js += "}";
                    js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                    js += "}";
                    webView.loadUrl(js);
                }
            }

            this.setFullscreenFlags(true);
        }
    }

    /**
     * Adds or clears the fullscreen and keep-screen-on flags, plus low-profile system UI on
     * ICE_CREAM_SANDWICH and later. Any exception, such as a context that is not an Activity, is
     * swallowed.
     */
    public final void setFullscreenFlags(boolean fullscreen) {
        try {
            if (fullscreen) {
                WindowManager.LayoutParams layout = ((Activity) context).getWindow().getAttributes();
                layout.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                layout.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                ((Activity) context).getWindow().setAttributes(layout);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else {
                WindowManager.LayoutParams layout = ((Activity)context).getWindow().getAttributes();
                layout.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                layout.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                ((Activity)context).getWindow().setAttributes(layout);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        } catch (Exception ignored) {}
    }

}

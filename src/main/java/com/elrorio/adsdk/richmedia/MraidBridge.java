/*
 * Links an MraidView's web content to native ad state through a StateMachine. Each state change is
 * pushed to the page by loading a javascript: URL that calls a window.ormma event function.
 * Lifecycle calls (ready, render complete, resize, expand, close) move the machine forward and
 * then report the view's current width and height. The size, position and max-size getters format
 * view values as "{a,b,...}" strings, and openInBrowser starts InAppBrowserActivity with the held
 * ad.
 */
package com.elrorio.adsdk.richmedia;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.elrorio.adsdk.app.InAppBrowserActivity;
import com.elrorio.adsdk.mediation.AdRequest;
import com.elrorio.adsdk.model.Ad;
import com.elrorio.adsdk.richmedia.StateMachine.State;
import com.elrorio.adsdk.widget.MraidView;

public class MraidBridge {

    private static final String TAG = "MRAID";
    public static final String PLACEMENT_INLINE = "inline";
    public static final String PLACEMENT_INTERSTITIAL = "interstitial";
    public static final String SMS_SCHEME = "sms";
    public static final String TEL_SCHEME = "tel";
    public static final String CALENDAR_FEATURE = "calendar";
    public static final String STORE_PICTURE_FEATURE = "storePicture";
    public static final String INLINE_VIDEO_FEATURE = "inlineVideo";
    private final MraidView mraidView;
    /**
     * Fixed value, so getPlacementType always reports "inline".
     */
    private final String placement = PLACEMENT_INLINE;
    private final StateMachine stateMachine = new StateMachine();
    private final AdRequest<? extends Ad> adHolder;

    public MraidBridge(MraidView mraidView, AdRequest<? extends Ad> adHolder) {
        this.mraidView = mraidView;
        // Each transition is announced to the page, and leaving an expanded state for the default
        // one also collapses the view natively.
        stateMachine.setListener(new StateMachine.StateChangeListener() {
            @Override
            public void onStateChanged(State oldState, State newState) {
                fireStateChange(newState);
                if (oldState.isExpanded() && newState.isDefault()) {
                    MraidBridge.this.mraidView.collapse();
                }
            }
        });
        this.adHolder = adHolder;
    }

    @JavascriptInterface
    public void close() {
        stateMachine.close();
        notifySizeChanged();
    }

    public String getStateName() {
        return stateMachine.getState().getJavascriptName();
    }

    public State getState() {
        return stateMachine.getState();
    }

    /**
     * Reports every optional feature as unsupported, whatever name is passed.
     */
    public boolean supports(String feature) {
        return false;
    }

    public String getVersion() {
        return "1.1.0";
    }

    public boolean isViewVisible() {
        return mraidView.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        close();
    }

    /**
     * Opens the link in the in-app browser and passes along the ad held by the request.
     */
    public void openInBrowser(String uriString) {
        Intent intent = new Intent(mraidView.getContext(), InAppBrowserActivity.class);
        intent.putExtra("url", uriString);
        intent.putExtra("ad", adHolder.getAd());
        mraidView.getContext().startActivity(intent);
    }


    public String getPlacementType() {
        return placement;
    }

    public String getSize() {
        StringBuilder sb = new StringBuilder();
        // A 320x50 view gives "{320,50}".
        sb.append("{").append(mraidView.getWidth()).append(",").append(mraidView.getHeight()).append("}");
        return sb.toString();
    }

    public String getCurrentPosition() {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append(mraidView.getPositionX())
                .append(",")
                .append(mraidView.getPositionY())
                .append(",")
                .append(mraidView.getPositionWidth())
                .append(",")
                .append(mraidView.getPositionHeight())
                .append("}");
        return sb.toString();
    }

    public String getMaxSize() {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append(mraidView.getMaxAdWidth())
                .append(",")
                .append(mraidView.getMaxAdHeight())
                .append("}");
        return sb.toString();
    }

    /**
     * Reads, changes and writes back the view's properties, so the view receives the updated
     * object through setProperties.
     */
    public void updateViewProperties(boolean flag) {
        MraidProperties props = mraidView.getProperties();
        props.setFlag(flag);
        mraidView.setProperties(props);
    }

    public void fireReady() {
        // The state machine moves forward before the page's ready event is fired.
        stateMachine.ready();
        if(mraidView!=null){
            String jsUrl = "javascript:window.ormma.fireReadyEvent()";
            mraidView.loadUrl(jsUrl);
        }
    }

    public void onSizeChanged(int w, int h) {
        stateMachine.resize();
        notifySizeChanged();
    }

    @JavascriptInterface
    public void expand(String url) {
        State currState = stateMachine.getState();
        // Does nothing if already expanded. The view is expanded before the state changes, so the
        // size reported afterwards is read from the expanded view.
        if (currState != State.EXPANDED) {
            mraidView.expand(url);
            stateMachine.expand();
            notifySizeChanged();
        }
    }

    public void onRenderComplete() {
        stateMachine.renderComplete();
        notifySizeChanged();
    }

    @JavascriptInterface
    public String getViewProperties() {
        return mraidView.getProperties().serialize();
    }

    @JavascriptInterface
    public void executeCommand(String command) {
        // Replaces the view's properties with a new set parsed from the command string.
        mraidView.setProperties(new MraidProperties(command));
    }

    private void fireStateChange(State state) {
        if(mraidView!=null){
            // The state's JavaScript name is passed as a single-quoted string argument.
            String jsUrl = "javascript:window.ormma.fireStateChangeEvent('"
                    + state.getJavascriptName() + "')";
            mraidView.loadUrl(jsUrl);
        }
    }

    private void notifySizeChanged() {
        int h = mraidView.getHeight();
        int w = mraidView.getWidth();
        fireSizeChange(w, h);
    }

    private void fireSizeChange(int width, int height) {
        if(mraidView!=null){
            // Width and height are sent as quoted strings, so 320 and 50 produce
            // fireSizeChangeEvent('320','50').
            String jsUrl = "javascript:window.ormma.fireSizeChangeEvent('" + width + "','" + height + "')";
            mraidView.loadUrl(jsUrl);
        }
    }

    public void fireKeyboardChange(boolean visible) {
        // The boolean is appended as the text true or false inside quotes.
        String script = "window.ormma.fireKeyboardChangeEvent('" + visible + "')";
        if(mraidView!=null){
            String jsUrl = "javascript:" + script;
            mraidView.loadUrl(jsUrl);
        }
    }

    public void closeIfNotIdle() {
        // Closes only when the state is neither default nor loading, for example while expanded.
        if (!stateMachine.getState().isDefault() && !stateMachine.getState().isLoading()) {
            close();
        }
    }

    /**
     * The passed dimensions are ignored; the size is read from the view again.
     */
    public void onViewSizeChanged(int w, int h) {
        notifySizeChanged();
    }

    public AdRequest<? extends Ad> getAd() {
        return adHolder;
    }

}

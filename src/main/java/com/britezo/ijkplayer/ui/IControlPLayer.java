package com.britezo.ijkplayer.ui;

import android.widget.ImageView;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;

/**
 * The caller's side of a player service: receives every event and button press of
 * IjkPlayerService and IjkMusicService. index is the index the service was created with.
 */
public interface IControlPLayer {

    /** Video only: keep the screen on while the player exists (false on destroy). */
    void keepScreenOn(boolean on);

    /** The loading view of the full layout, to restyle if wanted. */
    void onShowLoading(TCVideoLoaddingLayout loadingLayout);

    /** Styles a label of the player; null for views the no-UI layouts lack. */
    void setTextStyle(TextView textView);

    /** Loads the image at path into one of the four logo views. */
    void onShowLogo(ImageView logoView, String path);

    /** Fills the thumbnail layer shown before playback and after completion. */
    void onShowThumbnail(GifImageView thumbnailView, PlayConfig config);

    void clickBackBtn(int index, boolean isScreenFull);

    void clickPreBtn(int index);

    void clickNextBtn(int index);

    void clickToupingBtn(int index);

    void clickFenxiangBtn(int index);

    void clickMoreBtn(int index);

    void clickXuanJiBtn(int index);

    /** isScreenFull is the state asked for; the caller answers with syncScreenFullState. */
    void clickFullBtn(int index, boolean isScreenFull);

    void clickPlayBtn(int index);

    void clickPauseBtn(int index);

    /** qualityIndex is the entry of the URL list picked in the quality menu. */
    void onSelectQingxidu(int index, int qualityIndex);

    void onPrepared(int index);

    void playerCompletion(int index);

    void playerErrorEnd(int index, int what);

    void bufferingStart(int index);

    void bufferingEnd(int index);

    void onShowTopButton(int index);

    void onHideTopButton(int index);

    void showActionBar();

    void hideActionBar();

    void isShowControlView(int index, boolean isShow);

    /** isOpen is the danmu state after the tap. */
    void danmuBtnClick(int index, boolean isOpen);

    void landscapeLeft();

    void landscapeRight();

    void onSingleTapUp(int index);

    void onDoubleTap(int index);

    /** A non-empty text entered in one of the danmu inputs. */
    void sendDanmuMessage(String message);
}

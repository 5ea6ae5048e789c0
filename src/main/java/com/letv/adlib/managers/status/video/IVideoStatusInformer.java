package com.letv.adlib.managers.status.video;

/**
 * The ad player as the video player holds it while ads play (ADPlayFragment): the player keeps it to
 * tell the ads apart from the video.
 */
public interface IVideoStatusInformer {
}

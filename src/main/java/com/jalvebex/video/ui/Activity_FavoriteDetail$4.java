/*
 * Handles a tap on a row of the favorite-detail popup list. It closes the popup, then acts on
 * detail.popupType. A TIMELINE popup passes the tap to handleMenuAction. A MORE popup maps the row
 * to an action code through the owner or guest table and applies it to the video node at
 * detail.popupPosition: play it, pick a category for it, or remove it from favorites through
 * SNSManager. The class reads and writes the activity's fields directly, so those fields must be
 * set before the popup is shown.
 */
package com.jalvebex.video.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.ProfileListManager;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;

class Activity_FavoriteDetail$4 implements AdapterView.OnItemClickListener {
    final Activity_FavoriteDetail detail;

    Activity_FavoriteDetail$4(Activity_FavoriteDetail detail) {
        this.detail=detail;
    }
    @Override
    public void onItemClick(AdapterView<?> arg0,
                            View arg1, int position, long arg3) {
        // The popup is dismissed before any branch, so it closes even when an action below returns
        // early.
        detail.popupWindow.dismiss();
        switch(detail.popupType) {
            case TIMELINE: {
                detail.handleMenuAction(arg0, position);
                break;
            }
            case MORE:
            {
                // Without a tagId, MORE taps do nothing.
                if (detail.tagId != null) {
                    Object[][] taginfo;
                    if (detail.isOwner) {
                        // Column 1 of each row holds the Integer action code. The same row
                        // position can map to different actions for owners and guests.
                        taginfo = Activity_FavoriteDetail.ownerPopupItems;
                    } else {
                        taginfo = Activity_FavoriteDetail.guestPopupItems;
                    }
                    // A position past the end of the table is ignored.
                    if (position >= taginfo.length) return;
                    VideoNode videoNode = null;
                    // The node comes from popupPosition, the list item the popup was opened for;
                    // position only selects the menu row.
                    videoNode = ProfileListManager.getInstance().getNode(detail.popupPosition);
                    if (videoNode != null) {
                        switch(((Integer)taginfo[position][1]).intValue()) {
                            case 1://Play
                            {
                                // When isNotOpen returns false for the cover URL, a tip is shown
                                // and nothing plays.
                                if (!detail.isNotOpen(videoNode.coverUrl)) {
                                    detail.showDisabledVideoTip();
                                    return;
                                }
                                // Any non-zero mPlayable blocks playback with a toast.
                                if (videoNode.mPlayable != 0) {
                                    Toast.makeText(detail, detail.getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // An author of "1" opens the album by mAlbumID; any other author
                                // plays the node directly.
                                if (videoNode != null && videoNode.author != null && videoNode.author.equals("1")) {
                                    detail.openAlbum(videoNode.mAlbumID+"", videoNode.author);

                                } else {
                                    KasUtil.playVideo(detail.context, videoNode, 1);
                                }
                                break;
                            }
                            case 2://Add to category
                            {
                                if (!detail.isNotOpen(videoNode.coverUrl)) {
                                    detail.showDisabledVideoTip();
                                    return;
                                }
                                // Stores the node on the activity before the picker is shown.
                                detail.currentNode = videoNode;
                                ArrayList<Category> categories = detail.loadUserCategories(null);

                                ItemInfo info = ProfileListManager.getInstance().getItemInfo(detail.popupPosition);
                                // Records the index of the item's current category in the static
                                // selectedIndex2.
                                Activity_FavoriteDetail.selectedIndex2 = detail.getCategoryIndex(info.categoryId);
                                String bId = videoNode.author;
                                if (bId != null){
                                    int id = videoNode.mVideoID;
                                    // The picker receives mAlbumID when author is "1" and mVideoID
                                    // otherwise. Nothing is shown when author is null.
                                    if (bId.equals("1")) {
                                        id = videoNode.mAlbumID;
                                    }
                                    detail.showFolderPicker(detail.context, id,
                                            bId, categories, detail.getString(R.string.STR_EDIT_USERCATEGORY_TITLE));
                                }
                                break;

                            }

                            case 3://Remove from favorites
                            {
                                // Removal sends jType "1" with mAlbumID for nodes KasUtil.isAlbum
                                // accepts, and "0" with mVideoID otherwise. This case uses
                                // isAlbum, while the other two compare author to "1".
                                String jType = "0";
                                int id = videoNode.mVideoID;
                                if (KasUtil.isAlbum(videoNode)) {
                                    jType ="1";
                                    id = videoNode.mAlbumID;
                                }
                                SNSManager.getInstance().delFavorite(String.valueOf(id), jType, detail.tagId);

                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
